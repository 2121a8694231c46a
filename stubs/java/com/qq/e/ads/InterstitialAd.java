package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network's interstitial ad (the ad SDK is not rebuilt): loadAd receives one
 * plain placeholder ad, reported on the main thread; show puts it up over the activity, and a tap
 * closes it and reports onBack.
 */
public class InterstitialAd {
    private final String appId;
    private final String posId;
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdReceive();
                }
            }
        });
    }

    public void show(Activity activity) {
        final TextView ad = new TextView(activity);
        ad.setText("AD " + appId + "/" + posId + " (tap to close)");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 200, 80));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) ad.getParent()).removeView(ad);
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
