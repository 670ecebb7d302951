/* Stand-in for the AppLog analytics SDK's facade (an outside SDK no registry serves): the members the app calls. */
package com.tracker.core;

/**
 * The AppLog SDK's start configuration: the app id it reports under and the channel.
 */
public class TeaConfig {
    public final String appId;
    public final String channel;
    public boolean pluginEnabled;

    public TeaConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setPluginEnabled(boolean enabled) {
        pluginEnabled = enabled;
    }
}
