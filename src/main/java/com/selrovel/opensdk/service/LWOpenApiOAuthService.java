package com.selrovel.opensdk.service;

import android.app.Activity;
import android.content.Intent;

/**
 * 认证服务
 */
public interface LWOpenApiOAuthService {

    /**
     * Asks the app for authorization; its answer comes back to the activity's onActivityResult
     * with requestCode.
     */
    void auth(Activity context, int requestCode, int unlogincode);

    void removeAuth();

    /**
     * Reads the app's answer: 1 authorized, 2 not finished or canceled, 0 failed.
     */
    int authRequest(Intent intent);
}
