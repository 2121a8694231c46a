package org.dorvevia.utils;

import com.alipay.sdk.PayClient;

import org.dorvevia.BSNativeInterface;

/**
 * Pays a product through Alipay and reports the result to the native side as ("PlatformPay",
 * "success" or "fail").
 */
public class AlipayPayer {

    public static class ProductInfo {
        public String product;
        public String subject;
        public String body;
        public String price;
    }

    /**
     * The payment runs on its own thread, because the SDK call blocks until it is done.
     */
    public void pay(ProductInfo info) {
        final String order = "product=\"" + info.product + "\"&subject=\"" + info.subject + "\"&body=\"" + info.body
                + "\"&total_fee=\"" + info.price + "\"";
        new Thread() {
            public void run() {
                boolean paid = new PayClient(BSNativeInterface.activity).pay(order);
                BSNativeInterface.CallCInMainThread("PlatformPay", paid ? "success" : "fail");
            }
        }.start();
    }
}
