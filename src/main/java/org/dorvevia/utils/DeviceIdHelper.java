package org.dorvevia.utils;

import android.provider.Settings;

import org.dorvevia.BSNativeInterface;

public class DeviceIdHelper {
    /**
     * The device's ANDROID_ID, which stays the same for this app on this device.
     */
    public static String GetDeviceId() {
        return Settings.Secure.getString(BSNativeInterface.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
