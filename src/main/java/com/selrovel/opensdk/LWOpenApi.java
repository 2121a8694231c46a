/*
 * Serves as the process-wide entry point to the open SDK. init() must be called first. It builds
 * the single instance, which sets up LWAuthManager and then makes a series of UT calls. instance()
 * then hands out that object. Its getters each create one service implementation on first use and
 * keep it. The token methods forward to the LWAuthManager singleton, so the instance and the auth
 * state share one lifetime. getLWAppInstallUrl and getSDKVersion are static and do not need
 * init().
 */
package com.selrovel.opensdk;

import android.content.Context;

import com.selrovel.opensdk.auth.AbstractLWAuthInfo;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.service.LWOpenApiAccountService;
import com.selrovel.opensdk.service.LWOpenApiFriendService;
import com.selrovel.opensdk.service.LWOpenApiGameService;
import com.selrovel.opensdk.service.LWOpenApiOAuthService;
import com.selrovel.opensdk.service.LWOpenApiShareService;
import com.selrovel.opensdk.service.LWOpenApiUploadService;
import com.selrovel.opensdk.service.impl.LWOpenApiAccountServiceImpl;
import com.selrovel.opensdk.service.impl.LWOpenApiFriendServiceImpl;
import com.selrovel.opensdk.service.impl.LWOpenApiGameServiceImpl;
import com.selrovel.opensdk.service.impl.LWOpenApiOAuthServiceImpl;
import com.selrovel.opensdk.service.impl.LWOpenApiShareSeviceImpl;
import com.selrovel.opensdk.service.impl.LWOpenApiUploadServiceImpl;
import com.ut.UT;

public class LWOpenApi {

    private static final String LW_APP_INSTALL_URL = "http://m.selrovel.com/";

    private LWOpenApiAccountService mAccountService;
    private LWOpenApiFriendService mFriendService;
    private LWOpenApiShareService mShareService;
    private LWOpenApiUploadService mUploadService;
    private LWOpenApiOAuthService mOauthService;
    private LWOpenApiGameService mGameService;
    /**
     * Set only by init(). It stays null until then, and instance() relies on that.
     */
    private static LWOpenApi mLWOpenApi;

    private LWOpenApi(Context context, String clientID, String clientSecret) {
        // The auth manager is set up first, so LWAuthManager.getInstance() is non-null for
        // setAccessToken, getAccessToken, hasAuth and setDebug once the constructor returns.
        LWAuthManager.init(context, clientID, clientSecret);
        UT.setEnvironment(context);
        UT.setKey(clientID, clientSecret);
        UT.setChannel("703145");
        UT.init();
    }

    /**
     * 初始化OpenApi
     *
     * @param context
     * @param clientID
     * @param clientSecret
     * @see com.selrovel.opensdk.auth.LWAuthInfo
     */
    public static void init(Context context, String clientID, String clientSecret) {
        // Only null is rejected. Empty strings pass and become part of the preferences file name.
        if (clientID == null || clientSecret == null) {
            throw new IllegalArgumentException("clientID or clientSecret not null ");
        }
        // Calling init again replaces the instance and builds a new LWAuthManager that reloads
        // stored tokens. Services cached on the old instance are dropped.
        mLWOpenApi = new LWOpenApi(context, clientID, clientSecret);
    }

    /**
     * @return LWOpenApi 实例化，进行初始化后生效
     */
    public static LWOpenApi instance() {
        if (mLWOpenApi == null) {
            throw new RuntimeException("请先初始化 LWOpenApi");
        }
        return mLWOpenApi;
    }

    public LWOpenApiGameService getGameService() {
        // The service getters all work the same way: one implementation per LWOpenApi instance,
        // created on the first call.
        if (mGameService == null) {
            mGameService = new LWOpenApiGameServiceImpl();
        }
        return mGameService;
    }

    /**
     * @return 分享服务
     */
    public LWOpenApiShareService getShareService() {
        if (mShareService == null) {
            mShareService = new LWOpenApiShareSeviceImpl();
        }
        return mShareService;
    }

    /**
     * @return 朋友服务
     */
    public LWOpenApiFriendService getFriendService() {
        if (mFriendService == null) {
            mFriendService = new LWOpenApiFriendServiceImpl();
        }
        return mFriendService;
    }

    /**
     * @return 图片服务
     */
    public LWOpenApiUploadService getUploadService() {
        if (mUploadService == null) {
            mUploadService = new LWOpenApiUploadServiceImpl();
        }
        return mUploadService;
    }

    /**
     * @return 用户账户服务
     */
    public LWOpenApiAccountService getAccountService() {
        if (mAccountService == null) {
            mAccountService = new LWOpenApiAccountServiceImpl();
        }
        return mAccountService;
    }

    /**
     * @return 认证服务
     */
    public LWOpenApiOAuthService getOauthService() {
        if (mOauthService == null) {
            mOauthService = new LWOpenApiOAuthServiceImpl();
        }
        return mOauthService;
    }

    /**
     * 设置OAuth2.0返回的access_token
     */
    public void setAccessToken(String accessToken) {
        // This sets only the in-memory access token. Nothing is written to storage, and the
        // refresh token and expiry are left as they were, so hasAuth() can still return false
        // after this call.
        LWAuthManager.getInstance().authSuccess(accessToken);
    }

    /**
     * @return 获取accessToken
     */
    public String getAccessToken() {
        AbstractLWAuthInfo authInfo = LWAuthManager.getInstance().getAuthInfo();
        // Returns null when no token was restored from storage or set, and an empty string after
        // the auth was removed.
        return authInfo.getAccessToken();
    }

    /**
     * 是否授权
     *
     * @return boolean true 表示已授权
     */
    public boolean hasAuth() {
        return LWAuthManager.getInstance().hasAuth();
    }

    /**
     * 设置debug，默认是false
     *
     * @param debug 是否开启debug
     */
    public void setDebug(boolean debug) {
        LWAuthManager.getInstance().setDebug(debug);
    }

    /**
     * @return 返回来往分享的下载地址
     */
    public static String getLWAppInstallUrl() {
        return LW_APP_INSTALL_URL;
    }

    /**
     * @return 返回Open SDK版本
     */
    public static String getSDKVersion() {
        // A fixed string that does not depend on init().
        return "1.1";
    }

}
