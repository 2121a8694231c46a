package com.ut.core;

/**
 * The engine's settings: the app's key, secret and channel, which sign the collector URLs, and
 * its switches.
 */
public class AppConfig {
    private String appKey = "";
    private String appSecret = "";
    private String channel = "";
    private boolean enabled = false;

    public AppConfig(UTContext runtime) {
    }

    /** On after turnDebug. */
    public boolean isDebugEnabled() {
        return Logger.isDebug();
    }

    public boolean isVerboseEnabled() {
        return false;
    }

    /** Whether logged trace lines are encoded; they are logged as they are. */
    public boolean isLogEncoded() {
        return false;
    }

    /** Whether the optional security component signs the URLs; the SDK's own signature does. */
    public boolean isSecuritySignEnabled() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    void setKey(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getChannel() {
        return channel;
    }

    void setChannel(String channel) {
        this.channel = channel;
    }
}
