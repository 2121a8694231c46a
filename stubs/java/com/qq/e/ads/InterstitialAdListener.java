package com.qq.e.ads;

/**
 * Stand-in for the ad network's interstitial callbacks (the ad SDK is not rebuilt).
 */
public interface InterstitialAdListener {
    void onAdReceive();

    void onFail();

    void onBack();
}
