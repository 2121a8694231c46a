package com.qq.e.splash;

/**
 * Stand-in for the ad network's splash ad callbacks (the ad SDK is not rebuilt).
 */
public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(int errorCode);

    void onAdPresent();
}
