package com.ut.device;

/**
 * The app and device as the collector sees them. The network access is "Unknown" until set.
 */
public class DeviceInfo {
    private final String appVersion;
    private final String platform;
    private final String utdid;
    private final String imei;
    private String access = "Unknown";
    private String subAccess = "Unknown";

    public DeviceInfo(String appVersion, String platform, String utdid, String imei) {
        this.appVersion = appVersion;
        this.platform = platform;
        this.utdid = utdid;
        this.imei = imei;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    /** The id this device keeps for the SDK. */
    public String getUtdid() {
        return utdid;
    }

    /** null when the device does not let the app read it. */
    public String getImei() {
        return imei;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSubAccess() {
        return subAccess;
    }

    public void setSubAccess(String subAccess) {
        this.subAccess = subAccess;
    }
}
