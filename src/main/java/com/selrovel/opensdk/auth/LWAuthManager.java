/*
 * Keeps one client's token state in memory and in a private SharedPreferences file. The
 * constructor restores a stored token set. verifyAndSaveAuthInfo parses a JSON token response and
 * either saves it or wipes everything through removeAuth(). hasAuth and isLocalTokenExpired read
 * the same LWAuthInfo that the setters change. A single instance is held statically. It exists
 * only after init(), which LWOpenApi's constructor calls.
 */
package com.selrovel.opensdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LWAuthManager {

    public Context mContext;

    private LWAuthInfo mAuthInfo;
    /**
     * Replaced on each init() call. getInstance() returns null before the first one.
     */
    private static LWAuthManager mLWAuthManager;
    private SharedPreferences mSharedPreferences;

    private boolean debug = false;

    public LWAuthManager(Context context, String clientID, String clientSecret) {
        this.mContext = context;
        this.mAuthInfo = new LWAuthInfo(clientID, clientSecret);
        // The preferences file is named per client ID, e.g. "abc_selrovel_game", so different
        // clients never share stored tokens.
        this.mSharedPreferences = context.getSharedPreferences(String.format("%1$s_%2$s", clientID, "selrovel_game"), Context.MODE_PRIVATE);
        // Restoring here means a token saved in an earlier run is in place as soon as the manager
        // exists.
        initAuthInfo();
    }

    public static LWAuthManager getInstance() {
        return mLWAuthManager;
    }

    public Context getContext() {
        return mContext;
    }

    public static void init(Context context, String clientID, String clientSecret) {
        mLWAuthManager = new LWAuthManager(context, clientID, clientSecret);
    }

    private void initAuthInfo() {
        String accessToken = mSharedPreferences.getString("access_token", null);
        String refreshToken = mSharedPreferences.getString("refresh_token", null);
        long tokenExpiredTime = mSharedPreferences.getLong("expires_in", 0L);
        String scope = mSharedPreferences.getString("scope", null);
        // The stored set is used only as a whole: a non-empty access token and refresh token and a
        // nonzero expiry. Scope may be null. Otherwise the token fields keep their initial null or
        // 0.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && tokenExpiredTime != 0L) {
            mAuthInfo.setScope(scope);
            mAuthInfo.setAccessToken(accessToken);
            mAuthInfo.setRefreshToken(refreshToken);
            mAuthInfo.setTokenExpiredTime(tokenExpiredTime);
        }
    }

    public void authSuccess(String accessToken) {
        // Only memory changes. The preferences are not updated, and the refresh token and expiry
        // stay as they were.
        mAuthInfo.setAccessToken(accessToken);
    }

    public AbstractLWAuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public void setAuthInfo(LWAuthInfo authInfo) {
        // Only the in-memory object is swapped. The preferences file and its name keep the client
        // ID given at construction.
        this.mAuthInfo = authInfo;
    }

    /**
     * Every failure clears the in-memory and stored tokens through removeAuth() and returns false.
     * Failures include empty input, a missing key, any empty field and a non-numeric expires_in.
     */
    public boolean verifyAndSaveAuthInfo(String tokenInfo) {

        if (TextUtils.isEmpty(tokenInfo)) {
            removeAuth();
            return false;
        }

        try {
            // getString throws JSONException when a key is missing. A numeric value such as
            // "expires_in":7200 is returned as the string "7200".
            JSONObject jsonObject = new JSONObject(tokenInfo);
            String refreshToken = jsonObject.getString("refresh_token");
            String tokenExpiredTime = jsonObject.getString("expires_in");
            String accessToken = jsonObject.getString("access_token");
            String scope = jsonObject.getString("scope");

            if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(tokenExpiredTime) &&
                    !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(scope)) {
                mAuthInfo.setRefreshToken(refreshToken);
                mAuthInfo.setAccessToken(accessToken);

                // The relative seconds become an absolute time. For "7200" the result is now plus
                // 7,200,000 ms.
                mAuthInfo.setTokenExpiredTime(calculateExpiredTime(tokenExpiredTime));
                mAuthInfo.setScope(scope);
                saveAuthInfo(mAuthInfo);
                return true;
            }

            removeAuth();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after one of the catches. An exception, including a NumberFormatException
        // from a non-numeric expires_in, ends up here.
        removeAuth();
        return false;
    }

    public void saveAuthInfo(LWAuthInfo authInfo) {
        // commit() writes synchronously. The keys match those read by initAuthInfo, but expires_in
        // here holds the absolute millisecond time rather than the server's seconds.
        mSharedPreferences.edit()
                .putString("client_id", authInfo.getClientID())
                .putString("client_secret", authInfo.getClientSecret())
                .putString("access_token", authInfo.getAccessToken())
                .putString("refresh_token", authInfo.getRefreshToken())
                .putString("scope", authInfo.getScope())
                .putLong("expires_in", authInfo.getTokenExpiredTime())
                .commit();
    }

    public boolean hasAuth() {
        // Checks only that a token set is present, not whether it has expired. isLocalTokenExpired
        // covers that.
        return !TextUtils.isEmpty(mAuthInfo.getAccessToken()) &&
                !TextUtils.isEmpty(mAuthInfo.getRefreshToken()) &&
                mAuthInfo.getTokenExpiredTime() != 0l;
    }

    public long calculateExpiredTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        // Long.valueOf throws NumberFormatException for non-numeric input. For example, "3600"
        // gives currentTimeMillis() + 3,600,000.
        return System.currentTimeMillis() + Long.valueOf(time) * 1000L;
    }

    public boolean isLocalTokenExpired() {
        // An expiry of 0 (no token) counts as not expired. Otherwise the token is expired once now
        // is later than the stored time.
        return mAuthInfo.getTokenExpiredTime() != 0L ? System.currentTimeMillis() > mAuthInfo.getTokenExpiredTime() : false;
    }

    public void removeAuth() {
        // Empty strings and a zero expiry, not null, are what make hasAuth() return false from now
        // on.
        mAuthInfo.setAccessToken("");
        mAuthInfo.setRefreshToken("");
        mAuthInfo.setScope("");
        mAuthInfo.setTokenExpiredTime(0L);

        mSharedPreferences.edit()
                .remove("client_id")
                .remove("client_secret")
                .remove("access_token")
                .remove("refresh_token")
                .remove("scope")
                .remove("expires_in")
                .commit();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
