/*
 * One platform back end for the native game. BSNativeInterface creates a BSPlatformAndroid and
 * forwards the activity's onResume and onPause to it. The other methods cover login state,
 * account, payment, community, feedback and quitting.
 */
package org.dorvevia.platform;

import android.content.Intent;

/**
 * The platform services that the native game calls through BSNativeInterface.getPlatform().
 */
public interface BSPlatform {
    void login();

    void setAppIdAndKey(String pID, String pKey);

    void setIsDebugMode(boolean pIsDebug);

    int getLoginState();

    void logout();

    void accountManagement();

    void updateVersion();

    void feedback(String pUserID);

    void social();

    String getUserID();

    void setLoginStateTrue();

    void buyGood(String pServerID, String pProductID, String pOrderID, int pPrice, int pAmount, String pMethod);

    void enterAppBBS();

    void enterForeground();

    void quitGame();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
