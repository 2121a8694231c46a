package com.lanbero.wordguess;

import android.os.Build;

public class Tools {
    /**
     * True when the device's API level is at least the given one, e.g. HONEYCOMB (11).
     */
    public static boolean isCompatibleApiLevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
