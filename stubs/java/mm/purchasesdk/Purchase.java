package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the China Mobile MM purchase SDK (billing is not rebuilt): every order answers
 * unpaid, on the main thread. Only a test's own call to answerPaid may make it answer paid.
 */
public class Purchase {
    private static final Purchase INSTANCE = new Purchase();
    private static volatile boolean paid = false;

    /** Told when an order has finished. */
    public interface OnPurchaseListener {
        void onBillingFinish(boolean paid);
    }

    public static Purchase getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(String appId, String appKey) {
        Log.i("Purchase", "app " + appId);
    }

    public void order(Context context, String payCode, String tradeId, final OnPurchaseListener listener) {
        final boolean answer = paid;
        Log.i("Purchase", "order " + tradeId + " of " + payCode + (answer ? " paid" : " not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(answer);
            }
        });
    }

    /** For tests only: what the following orders answer. */
    public static void answerPaid(boolean value) {
        paid = value;
    }
}
