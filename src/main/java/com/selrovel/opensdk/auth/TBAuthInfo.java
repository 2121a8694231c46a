/*
 * Auth info bound to the type-0 category. It adds nothing to its base.
 */
package com.selrovel.opensdk.auth;

/**
 * 淘宝
 */
public class TBAuthInfo extends AbstractLWAuthInfo {

    public TBAuthInfo(String clientID, String clientSecret) {
        super(clientID, clientSecret, LWAuthCategory.AUTH_TAOBAO);
    }

}
