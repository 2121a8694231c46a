package com.ut.core;

import com.ut.device.DeviceInfo;

import java.util.UUID;

/**
 * The session record that heads each frame: this session's id, the app and the device, joined
 * with "||".
 */
public class SessionManager {
    private final UTContext runtime;
    private final String sessionId = UUID.randomUUID().toString();

    public SessionManager(UTContext runtime) {
        this.runtime = runtime;
    }

    public String getSessionData() {
        AppConfig settings = runtime.getSettings();
        DeviceInfo device = runtime.getDevice();
        return sessionId + "||" + settings.getAppKey() + "||" + settings.getChannel() + "||" + device.getAppVersion()
                + "||" + device.getPlatform() + "||" + device.getUtdid() + "||" + device.getAccess() + "||"
                + device.getSubAccess();
    }

    /** The session record as the prefix of a trace line. */
    public String getSessionString() {
        return getSessionData() + "||";
    }
}
