package com.lanbero.wordguess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovel.opensdk.auth.LWAuthManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.MediaStoreStandIn;
import standin.StandInServer;

/** What the tests share: the host's part of the start, and waiting for the program's threads. */
public final class Harness {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /** The media store stand-in that the last start registered. */
    public static MediaStoreStandIn mediaStore;

    /** As the launcher: the server stand-in, then GameActivity built to resumed. */
    public static ActivityController<GameActivity> start() throws Exception {
        startServer();
        // The device's storage, which GameActivity names, and media that plays for one second.
        new File("/sdcard").mkdirs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return controller;
    }

    public static void startServer() throws Exception {
        StandInServer.start(CLIENT_ID, CLIENT_SECRET);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the GL thread has run every task posted before. */
    public static void awaitGL() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GameActivity.activity.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    public static int mark() {
        return Cocos2dxActivity.nativeCalls().size();
    }

    /** The native calls made since the mark. */
    public static List<String> callsSince(int mark) {
        List<String> calls = Cocos2dxActivity.nativeCalls();
        return calls.subList(mark, calls.size());
    }

    /** Polls, running the main looper, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Authorizes the user as the app would, with a token that the server issued. */
    public static String authorize(String userId) {
        String token = StandInServer.openApi().issueToken(CLIENT_ID, userId, "nick-" + userId);
        assertTrue(LWAuthManager.getInstance().verifyAndSaveAuthInfo(token));
        return token;
    }

    /** The first view under root whose text starts with prefix, or null. */
    public static TextView findText(View root, String prefix) {
        return (TextView) find(root, view -> view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix));
    }

    /** The first view under root (root included) that matches, or null. */
    public static View find(View root, Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
