/*
 * Checks the platform bridge that the game reaches through BSNativeInterface: login, the device
 * ID, app registration, the update check and paying through either purchase path. Results are read
 * from the native calls recorded since mark(), after awaitGL() lets the GL thread run them. They
 * are also read from the logs that the payment and update classes write.
 */
package org.dorvevia;

import static com.lanbero.wordguess.Harness.await;
import static com.lanbero.wordguess.Harness.awaitGL;
import static com.lanbero.wordguess.Harness.callsSince;
import static com.lanbero.wordguess.Harness.idle;
import static com.lanbero.wordguess.Harness.mark;
import static com.lanbero.wordguess.Harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Log;

import com.alipay.sdk.PayClient;

import java.util.Collections;

import mm.purchasesdk.Purchase;

import org.dorvevia.platform.BSPlatform;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private static final String PAY_FAILED = "BSNativeInterface.CallC(PlatformPay, fail)";
    private static final String PAID = "BSNativeInterface.CallC(PlatformPay, success)";

    @After
    public void unpaid() {
        // The paid answers are static flags, so they are reset after every test, or a paid answer
        // would carry over to the next one.
        PayClient.answerPaid(false);
        Purchase.answerPaid(false);
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void theProgramsPlatformLogsInAndNamesTheDevice() throws Exception {
        start();
        BSPlatform platform = BSNativeInterface.getPlatform();
        int mark = mark();
        platform.login();
        awaitGL();
        // Login answers through exactly one native call, run on the GL thread that awaitGL waits
        // for.
        assertEquals(Collections.singletonList("BSNativeInterface.CallC(PlatformLogin, success)"), callsSince(mark));
        assertEquals(2, platform.getLoginState());

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d");
        // The ID is set after start(), so getUserID reads ANDROID_ID at call time.
        assertEquals("5e1f00d", platform.getUserID());

        platform.setAppIdAndKey("300008", "KEY");
        assertTrue(logged("Purchase", "app 300008"));
        platform.updateVersion();
        assertTrue(logged("UmengUpdateAgent", "No newer version of com.lanbero.wordguess"));
    }

    @Test
    public void mmPayGoesThroughMmAndAnswersUnpaid() throws Exception {
        start();
        int mark = mark();
        BSNativeInterface.getPlatform().buyGood("s1", "p1", "o1", 6, 3, "MMPay");
        // The Purchase answer is posted to the main looper, so idle() must run it before awaitGL
        // can find the native call it causes.
        idle();
        awaitGL();
        assertEquals(Collections.singletonList(PAY_FAILED), callsSince(mark));
        // The log shows the second argument of buyGood as the pay code and the third as the trade
        // ID.
        assertTrue(logged("Purchase", "order o1 of p1 not paid"));

        Purchase.answerPaid(true);
        BSNativeInterface.getPlatform().buyGood("s1", "p2", "o2", 6, 3, "MMPay");
        idle();
        awaitGL();
        // mark is not renewed, so index 0 is the earlier failure and index 1 is this purchase.
        assertEquals(PAID, callsSince(mark).get(1));
    }

    @Test
    public void otherMethodsPayByAlipayForThePriceTimesTheAmount() throws Exception {
        start();
        int mark = mark();
        BSNativeInterface.getPlatform().buyGood("s1", "p1", "o1", 6, 3, "Alipay");
        // PayClient answers without a posted task, so the test waits for the native call itself.
        await(() -> callsSince(mark).size() == 1);
        awaitGL();
        assertEquals(Collections.singletonList(PAY_FAILED), callsSince(mark));
        // The order string quotes p1 in the subject and as the body, and 6 × 3 = 18 as the total
        // fee.
        assertTrue(logged("PayClient", "subject=\"Word Guess_p1_official\"&body=\"p1\"&total_fee=\"18\" not paid"));

        PayClient.answerPaid(true);
        // A method other than "MMPay", here "WeChatPay", also goes through PayClient, as the paid
        // answer set on it shows.
        BSNativeInterface.getPlatform().buyGood("s1", "p1", "o2", 1, 1, "WeChatPay");
        await(() -> callsSince(mark).size() == 2);
        assertEquals(PAID, callsSince(mark).get(1));
    }
}
