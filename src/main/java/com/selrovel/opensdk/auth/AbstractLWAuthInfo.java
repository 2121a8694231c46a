/*
 * Holds one client's credentials and token state. The client ID, secret and category are fixed at
 * construction. The token, refresh token, expiry and scope start as null or 0 and are filled in
 * later through the setters, by LWAuthManager when it restores or verifies tokens. Subclasses do
 * nothing but pick the category.
 */
package com.selrovel.opensdk.auth;

public abstract class AbstractLWAuthInfo {

    private String mClientID;
    private String mClientSecret;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * An absolute time in epoch milliseconds, as produced by LWAuthManager.calculateExpiredTime,
     * not a duration. The value 0 means no token.
     */
    private long mTokenExpiredTime;
    /**
     * Has no getter. It is read only by toString().
     */
    private LWAuthCategory mCategory;
    private String mScope;

    protected AbstractLWAuthInfo(String clientID, String clientSecret, LWAuthCategory category) {
        mClientID = clientID;
        mClientSecret = clientSecret;
        mCategory = category;
    }


    public String getClientID() {
        return mClientID;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public long getTokenExpiredTime() {
        return mTokenExpiredTime;
    }

    public void setTokenExpiredTime(long tokenExpiredTime) {
        this.mTokenExpiredTime = tokenExpiredTime;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String scope) {
        this.mScope = scope;
    }

    @Override
    public String toString() {
        // Every field is listed as stored. The category appears under its enum constant name.
        return "AbstractLWAuthInfo{" +
                "mClientID='" + mClientID + '\'' +
                ", mClientSecret='" + mClientSecret + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mTokenExpiredTime=" + mTokenExpiredTime +
                ", mCategory=" + mCategory +
                ", mScope='" + mScope + '\'' +
                '}';
    }


}
