/* Stand-in for the AppLog analytics SDK's facade (an outside SDK no registry serves): the members the app calls. */
package com.tracker.core;

import org.json.JSONObject;

/**
 * Hears the ids the AppLog SDK registered the device under.
 */
public interface AppLogListener {
    void onIdLoaded(String did, String iid, String ssid);

    void onIdChanged(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid,
                     String newSsid);

    void onRemoteConfigGet2(boolean changed, JSONObject config);

    void onRemoteAbConfigGet2(boolean changed, JSONObject config);
}
