package com.alipay.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Alipay payment SDK (billing is not rebuilt): every payment answers unpaid. Only
 * a test's own call to answerPaid may make it answer paid.
 */
public class PayClient {
    private static volatile boolean paid = false;

    public PayClient(Activity activity) {
    }

    /** Pays the order; true when it was paid. */
    public boolean pay(String orderInfo) {
        Log.i("PayClient", "order " + orderInfo + (paid ? " paid" : " not paid"));
        return paid;
    }

    /** For tests only: what the following payments answer. */
    public static void answerPaid(boolean value) {
        paid = value;
    }
}
