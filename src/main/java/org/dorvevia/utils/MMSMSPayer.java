package org.dorvevia.utils;

import android.util.Log;

import mm.purchasesdk.Purchase;

import org.dorvevia.BSNativeInterface;

/**
 * Pays a product by SMS through the China Mobile MM SDK and reports the result to the native side
 * as ("PlatformPay", "success" or "fail").
 */
public class MMSMSPayer {
    private final Purchase purchase = Purchase.getInstance();
    private String currentProductID = null;

    public void setAppIdAndKey(String appId, String appKey) {
        purchase.setAppInfo(appId, appKey);
    }

    /**
     * The SDK's answer does not name the product, so the product being bought is kept here.
     */
    public void setCurrentProductID(String productID) {
        currentProductID = productID;
    }

    public void doPay(String orderId, String productId) {
        purchase.order(BSNativeInterface.activity, productId, orderId, new Purchase.OnPurchaseListener() {
            @Override
            public void onBillingFinish(boolean paid) {
                Log.d("移动MM弱联网：", "Pay " + currentProductID + (paid ? " paid" : " not paid"));
                BSNativeInterface.CallCInMainThread("PlatformPay", paid ? "success" : "fail");
            }
        });
    }
}
