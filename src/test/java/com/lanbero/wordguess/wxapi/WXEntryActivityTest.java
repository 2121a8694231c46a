/*
 * Tests how WXEntryActivity handles the intent it is started with: each case creates the activity,
 * expects it to be finishing at once, and compares the native calls made since a mark. An errCode
 * of 0 gives share success, -4 and -2 give share failure, and an intent without errCode gives no
 * call at all.
 */
package com.lanbero.wordguess.wxapi;

import static com.lanbero.wordguess.Harness.callsSince;
import static com.lanbero.wordguess.Harness.mark;
import static com.lanbero.wordguess.Harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat starts the activity with its answer; the calls it made, once it has finished. */
    private static List<String> answer(Intent intent) {
        int mark = mark();
        // Only create() runs, so the activity has to handle the answer and call finish within
        // onCreate.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return callsSince(mark);
    }

    @Test
    public void aShareAnswerReachesTheNativeSideAndTheActivityFinishes() throws Exception {
        start();
        assertEquals(Collections.singletonList("WXEntryActivity.onCommShareSuccess()"),
                answer(new Intent().putExtra("errCode", 0)));
        assertEquals(Collections.singletonList("WXEntryActivity.onCommShareFail()"),
                answer(new Intent().putExtra("errCode", -4)));
    }

    @Test
    public void otherCodesFailTheShareAndRequestsOnlyFinish() throws Exception {
        start();
        assertEquals(Collections.singletonList("WXEntryActivity.onCommShareFail()"),
                answer(new Intent().putExtra("errCode", -2)));
        // Without an errCode the intent is not a share answer, so nothing reaches the native side.
        assertEquals(Collections.emptyList(), answer(new Intent()));
    }
}
