/*
 * Calls the SDK from static methods; init must run first, because openApi stays null until then
 * and every other call except the two install checks uses it. Both share methods load a bitmap on
 * a new thread, build a Share object chosen by the type argument and send it. Every outcome goes
 * through shareSuccess or shareFail, which post the native callback to the GL thread.
 * Authorization results come back through onActivityResult, which GameActivity calls for every
 * activity result.
 */
package com.lanbero.wordguess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selrovel.opensdk.LWOpenApi;
import com.selrovel.opensdk.model.Share;
import com.selrovel.opensdk.utils.ImageUtil;
import com.selrovel.opensdk.utils.LWAuthUtil;

import org.dorvevia.BSNativeInterface;
import org.json.JSONObject;

/**
 * Wraps the Selrovel open SDK for authorization, link and image sharing, and account pages. Results
 * reach native code on the GL thread.
 */
public class Selrovel {

    private static LWOpenApi openApi = null;
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Values of the type argument for both share methods; any other value leaves result false and
     * reports a failure.
     */
    private static final int ShareToFriend = 0;
    private static final int ShareToSession = 1;
    private static final int ShareToFeed = 2;
    /**
     * Used as both code arguments of auth and matched in onActivityResult to pick out the
     * authorization result.
     */
    private static final int REQUEST_CODE = 889;
    private static final int RESULT_CODE = 2;

    public static void init() {
        LWOpenApi.init(BSNativeInterface.activity, CLIENT_ID, CLIENT_SECRET);
        openApi = LWOpenApi.instance();
    }

    public static boolean isAppInstalled() {
        return LWAuthUtil.isInstallSelroVelApp(BSNativeInterface.activity);
    }

    public static boolean isSupportedOpenApi() {
        return LWAuthUtil.isRightVersion(BSNativeInterface.activity);
    }

    public static boolean hasAuth() {
        return openApi.hasAuth();
    }

    /**
     * Removing the stored authorization first means each call starts a fresh authorization.
     */
    public static void auth() {
        openApi.getOauthService().removeAuth();
        openApi.getOauthService().auth(BSNativeInterface.activity, REQUEST_CODE, REQUEST_CODE);
    }

    /**
     * Returns before any work is done; the result reaches native code later through shareSuccess
     * or shareFail.
     */
    public static void shareLink(final String title, final String desc, final String link, final String imgPath, final int type) {
        new Thread() {
            public void run() {
                Bitmap bmp = loadBitmapFromPath(imgPath);
                if (bmp == null) {
                    shareFail();
                } else {
                    // The thumbnail entry is only logged; the picture URL is what the share
                    // carries.
                    final String[] url = uploadImage(bmp);
                    if (url == null) {
                        shareFail();
                    } else {
                        Log.d("cocos2d-x debug info", "[Selrovel] shareLink thumb url:" + url[0]);
                        boolean result = false;
                        try {
                            switch (type) {
                            case ShareToFriend:
                                // Title and description go into the factory and are also set again
                                // on the Share object.
                                Share f = Share.createLinkToFriend("", title, desc, link, url[1]);
                                f.setTitle(title);
                                f.setDescription(desc);
                                result = openApi.getShareService().shareMessageToFriend(f);
                                break;
                            case ShareToSession:
                                Share s = Share.createLinkToSession("", title, desc, link, url[1]);
                                s.setTitle(title);
                                s.setDescription(desc);
                                result = openApi.getShareService().shareMessageToSession(s);
                                break;
                            case ShareToFeed:
                                Share ff = Share.createLinkToFeed(title, desc, link, url[1]);
                                ff.setTitle(title);
                                ff.setDescription(desc);
                                result = openApi.getShareService().shareMessageToFeed(ff);
                                break;
                            }    
                            if (result) {
                                shareSuccess();
                            } else {
                                shareFail();
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            shareFail();
                        }
                    }
                }
            }
        }.start();
    }
    
    /**
     * Unlike shareLink, nothing is uploaded: the bitmap is compressed locally and sent as bytes,
     * with content set as well.
     */
    public static void shareImage(final String title, final String desc, final String content, final String imgPath, final int type) {
        new Thread() {
            public void run() {
                Bitmap bmp = loadBitmapFromPath(imgPath);
                if (bmp == null) {
                    shareFail();
                } else {
                    byte[] imgData = ImageUtil.compressImageByBitmap(bmp);
                    boolean result = false;
                    try {
                        switch (type) {
                        case ShareToFriend:
                            Share f = Share.createLocalImageToFriend("", imgData, "test.png");
                            f.setTitle(title);
                            f.setDescription(desc);
                            f.setContent(content);
                            result = openApi.getShareService().shareMessageToFriend(f);
                            break;
                        case ShareToSession:
                            Share s = Share.createLocalImageToSession("", imgData, "test.png");
                            s.setTitle(title);
                            s.setDescription(desc);
                            s.setContent(content);
                            result = openApi.getShareService().shareMessageToSession(s);
                            break;
                        case ShareToFeed:
                            // Unlike the friend and session cases, the feed image takes no leading
                            // empty argument and uses a different file name.
                            Share ff = Share.createLocalImageToFeed(imgData, "image.png");
                            ff.setTitle(title);
                            ff.setDescription(desc);
                            ff.setContent(content);
                            result = openApi.getShareService().shareMessageToFeed(ff);
                            break;
                        }
                        if (result) {
                            shareSuccess();
                        } else {
                            shareFail();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        shareFail();
                    }
                }
            }
        }.start();
    }

    public static void jumpToPub(String id) {
        openApi.getAccountService().openLWPubAccount(BSNativeInterface.activity, id);
    }

    public static void jumpToEvent(String eventId) {
        openApi.getAccountService().openLWEvent(BSNativeInterface.activity, eventId);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results without data or with another request code are ignored. From authRequest, 1
            // means success, 2 means failure, and any other code sends no callback.
            if (data != null && requestCode == REQUEST_CODE) {
            int code = openApi.getOauthService().authRequest(data);
            switch (code) {
            case 1:
                authSuccess();
                break;    
            case 2:
                authFail();
                break;
            default:
                break;
            }
        }
    }

    private static Bitmap loadBitmapFromPath(String imgPath) {
        Bitmap bmp;
        // Example: assets/share.png loads share.png from the APK assets, while any other path is
        // decoded as a file. Both can give null, which the callers report as a failed share.
        if (imgPath.startsWith("assets/")) {
            bmp = org.dorvevia.utils.ImageUtil.loadBitmapFromAsset(imgPath.substring(7));
        } else {
            bmp = BitmapFactory.decodeFile(imgPath);
        }
        return bmp;
    }

    /**
     * Returns {thumbnail, picture} only when the response has success set to true. It returns null
     * on a false flag or on any exception, such as a missing key.
     */
    private static String[] uploadImage(Bitmap bmp) {
        String[] result = null;
        try {
            final JSONObject res = openApi.getUploadService().uploadImage(ImageUtil.compressImageByBitmap(bmp), "game.png");
            Log.d("cocos2d-x debug info", "[Selrovel] upload image result: " +  res.toString(2));
            if (res != null && res.getBoolean("success")) {
                result = new String[2];
                final JSONObject dict = res.getJSONObject("value");
                result[0] = dict.getString("thumbnail");
                result[1] = dict.getString("picture");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * All four helpers post to the GL thread, so the native callbacks never run on the share
     * thread or the UI thread.
     */
    private static void authSuccess() {
        BSNativeInterface.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAuthSuccess();
            }
        });
    }

    private static void authFail() {
        BSNativeInterface.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAuthFail();
            }
        });
    }

    private static void shareSuccess() {
        BSNativeInterface.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onCommShareSuccess();
            }
        });
    }

    private static void shareFail() {
        BSNativeInterface.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onCommShareFail();
            }
        });
    }

    /**
     * Native callbacks, reached only through the GL-thread helpers above.
     */
    private static native void onAuthSuccess();

    private static native void onAuthFail();

    private static native void onCommShareSuccess();

    private static native void onCommShareFail();
}
