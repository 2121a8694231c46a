package com.selrovel.opensdk.auth;

/**
 * 来往
 */
public class LWAuthInfo extends AbstractLWAuthInfo {

    /**
     * The category is always AUTH_SELROVEL. LWAuthManager holds this type.
     */
    public LWAuthInfo(String clientID, String clientSecret) {
        super(clientID, clientSecret, LWAuthCategory.AUTH_SELROVEL);
    }

}
