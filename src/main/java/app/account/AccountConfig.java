/*
 * Holds the account SDK's settings, built through the nested Builder. Callers set values on a
 * Builder, either through its checking setters or directly on its public fields, then call
 * build(). build() validates the required values and passes the Builder to the constructor. The
 * constructor copies each value out through the Builder's static getters, so the Builder's field
 * defaults become the config's defaults. channel, appName and appId are final once built; every
 * other field stays public and writable on the config.
 */
package app.account;

import app.account.util.StringUtils;

/**
 * Account SDK configuration.
 */
public final class AccountConfig {

    /**
     * Required: build() rejects a Builder whose channel StringUtils.isEmpty flags, so any config
     * made through build() has one.
     */
    public final String channel;
    public final String appName;
    public final String appId;
    /**
     * Not checked by build(). It stays null unless the Builder's public serverUrl field is
     * assigned, since the Builder has no setter for it.
     */
    public String serverUrl;

    public String extraInfo;
    public boolean debugLog;
    public boolean autoLogin;
    public boolean anonymousLogin;
    public boolean nativeLogin;

    public boolean showLogo;
    public boolean forceUpdate;
    public boolean pluginEnabled;
    /**
     * 是否使用悬浮窗式登录
     */
    public boolean floatWindow;

    public boolean customLogin = false;
    public int[] scopes;
    public int retryCount;
    public int loginMode;

    /**
     * Reads the Builder's values as they stand; the required-field and login-mode checks live only
     * in build(), not here.
     */
    public AccountConfig(final Builder builder) {
        this.channel = Builder.getChannel(builder);
        this.appName = Builder.getAppName(builder);
        this.autoLogin = Builder.isAutoLogin(builder);
        Builder.getTimeout(builder);
        this.extraInfo = Builder.getExtraInfo(builder);
        this.serverUrl = Builder.getServerUrl(builder);
        this.retryCount = Builder.getRetryCount(builder);
        this.forceUpdate = Builder.isForceUpdate(builder);
        this.nativeLogin = Builder.isNativeLogin(builder);
        this.anonymousLogin = Builder.isAnonymousLogin(builder);
        // Copies the array reference, not its contents, so the config and the Builder share one
        // scopes array.
        this.scopes = Builder.getScopes(builder);
        this.showLogo = Builder.isShowLogo(builder);
        this.debugLog = Builder.isDebugLog(builder);
        Builder.getExtraData(builder);
        this.pluginEnabled = Builder.isPluginEnabled(builder);
        this.appId = Builder.getAppId(builder);
        this.loginMode = Builder.getLoginMode(builder);
        this.floatWindow = Builder.isFloatWindow(builder);
        this.customLogin = Builder.isCustomLogin(builder);
    }

    public String getAppName() {
        return appName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int[] getScopes() {
        return scopes;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNativeLogin() {
        return nativeLogin;
    }

    public boolean isAnonymousLogin() {
        return anonymousLogin;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public boolean isCustomLogin() {
        return customLogin;
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    /**
     * These defaults carry into the config: forceUpdate, pluginEnabled and floatWindow start true,
     * the other flags false, retryCount 0 and loginMode 0. Only appId, appName, channel,
     * anonymousLogin and loginMode have setters; the rest are set on the public fields directly.
     */
    public static final class Builder {
        public String channel;
        public String appId;
        public String appName;
        public String serverUrl;
        public int timeout;
        public String extraInfo;
        public String extraData;
        public int[] scopes;
        public int retryCount = 0;
        /**
         * Defaults to 0, which build() rejects, so setLoginMode must be called with -1, 1 or 2
         * before build().
         */
        public int loginMode;
        public boolean forceUpdate = true;
        public boolean autoLogin = false;
        /**
         * 是否可以匿名登录
         **/
        public boolean anonymousLogin = false;
        public boolean nativeLogin = false;
        public boolean showLogo = false;
        public boolean debugLog = false;
        public boolean pluginEnabled = true;
        /**
         * 是否使用悬浮窗式登录
         */
        public boolean floatWindow = true;
        public boolean customLogin = false;

        /**
         * Throws NullPointerException for a value StringUtils.isEmpty flags, so a bad appId is
         * caught at the setter rather than at build(). setAppName and setChannel follow the same
         * pattern.
         */
        public Builder setAppId(String appId) {
            if (StringUtils.isEmpty(appId)) throw new
                    NullPointerException("appID is null or is empty ");
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            if (StringUtils.isEmpty(appName)) throw new
                    NullPointerException("appName is null or is empty ");
            this.appName = appName;
            return this;
        }

        /**
         * Required; sets the channel.
         */
        public Builder setChannel(String channel) {
            if (StringUtils.isEmpty(channel)) throw new
                    NullPointerException("channel is null or is empty ");
            this.channel = channel;
            return this;
        }

        public Builder setAnonymousLogin(boolean anonymousLogin) {
            this.anonymousLogin = anonymousLogin;
            return this;
        }

        /**
         * Checks appId, then channel, then appName, so when several are missing the exception
         * names the first in that order. These checks also catch fields assigned directly,
         * bypassing the setters.
         */
        public AccountConfig build() {
            if (StringUtils.isEmpty(appId)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(channel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(appName)) {
                throw new IllegalStateException("mAppName == null");
            }
            // Only -1, 1 and 2 pass; for example the default 0, or a 3, throws
            // IllegalStateException.
            int loginMode = this.loginMode;
            if (loginMode != -1 &&
                    loginMode != 1 &&
                    loginMode != 2
                    ) {
                throw new IllegalStateException("login_mode must be set to LoginMode.LOGIN_NORMAL" +
                        " or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
            }
            return new AccountConfig(this);
        }

        /**
         * No check here; an out-of-range mode is only caught at build().
         */
        public Builder setLoginMode(int loginMode) {
            this.loginMode = loginMode;
            return this;
        }

        /**
         * These static getters read a Builder's fields for the AccountConfig constructor; each
         * returns the field as it is, with no defaulting or copying.
         */
        public static String getChannel(Builder builder) {
            return builder.channel;
        }

        public static String getAppName(Builder builder) {
            return builder.appName;
        }

        public static int[] getScopes(Builder builder) {
            return builder.scopes;
        }

        public static boolean isShowLogo(Builder builder) {
            return builder.showLogo;
        }

        public static boolean isDebugLog(Builder builder) {
            return builder.debugLog;
        }

        public static String getExtraData(Builder builder) {
            return builder.extraData;
        }

        public static boolean isPluginEnabled(Builder builder) {
            return builder.pluginEnabled;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static int getLoginMode(Builder builder) {
            return builder.loginMode;
        }

        public static boolean isFloatWindow(Builder builder) {
            return builder.floatWindow;
        }

        public static boolean isCustomLogin(Builder builder) {
            return builder.customLogin;
        }

        public static boolean isAutoLogin(Builder builder) {
            return builder.autoLogin;
        }

        public static int getTimeout(Builder builder) {
            return builder.timeout;
        }

        public static String getExtraInfo(Builder builder) {
            return builder.extraInfo;
        }

        public static String getServerUrl(Builder builder) {
            return builder.serverUrl;
        }

        public static int getRetryCount(Builder builder) {
            return builder.retryCount;
        }

        public static boolean isForceUpdate(Builder builder) {
            return builder.forceUpdate;
        }

        public static boolean isNativeLogin(Builder builder) {
            return builder.nativeLogin;
        }

        public static boolean isAnonymousLogin(Builder builder) {
            return builder.anonymousLogin;
        }
    }
}
