package com.qq.e.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network's splash ad (the ad SDK is not rebuilt): it shows one plain
 * placeholder ad in the container and reports onAdPresent; a tap removes it and reports
 * onAdDismissed.
 */
public class SplashAd {

    public SplashAd(Activity activity, final ViewGroup container, String appId, String posId, final SplashAdListener listener) {
        final TextView ad = new TextView(activity);
        ad.setText("SPLASH AD " + appId + "/" + posId + " (tap to skip)");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(40, 60, 160));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(ad);
                listener.onAdDismissed();
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
    }
}
