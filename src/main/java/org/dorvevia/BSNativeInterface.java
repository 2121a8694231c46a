package org.dorvevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dorvevia.platform.BSPlatform;
import org.dorvevia.platform.BSPlatformAndroid;

/**
 * The static bridge between the native game and the Java layer: the activity, the WeChat API,
 * and the platform that native callers reach through getPlatform().
 */
public class BSNativeInterface {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static Cocos2dxActivity activity = null;
    public static IWXAPI wxapi = null;
    private static BSPlatform platform = null;

    /**
     * Needs activity, which GameActivity.onCreate assigns before calling this.
     */
    public static void onCreate() {
        platform = new BSPlatformAndroid();
        wxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
    }

    public static void onResume() {
        platform.onResume();
    }

    public static void onPause() {
        platform.onPause();
    }

    public static BSPlatform getPlatform() {
        return platform;
    }

    /**
     * Hands the call to the native side on the GL thread, e.g. ("PlatformLogin", "success").
     */
    public static void CallCInMainThread(final String func, final String param) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallC(func, param);
            }
        });
    }

    /**
     * The application's meta-data value for key, or null when there is none.
     */
    public static String GetMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static native void nativeCallC(String func, String param);
}
