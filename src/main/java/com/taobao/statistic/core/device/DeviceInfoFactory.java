package com.taobao.statistic.core.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ut.device.DeviceInfo;

import java.util.UUID;

public class DeviceInfoFactory {

    /**
     * Reads the app version and the IMEI (where the device allows it), and the device id that the
     * SDK keeps in the app's preferences, made on first use.
     */
    public static DeviceInfo create(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        SharedPreferences preferences = context.getSharedPreferences("ut_device", Context.MODE_PRIVATE);
        String utdid = preferences.getString("utdid", null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            preferences.edit().putString("utdid", utdid).commit();
        }
        String imei;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            imei = null;
        }
        return new DeviceInfo(appVersion, "android", utdid, imei);
    }
}
