package com.lanbero.wordguess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaStoreStandIn;
import standin.StandInServer;

/**
 * The start (README): the host's part and no more. It starts the server stand-in, registers the
 * media store stand-in, builds GameActivity to resumed, and prints the screen's view tree and each
 * call that reached the native stand-in. Named so that the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandInServer.start("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Object gl = new Object();
        synchronized (gl) {
            activity.runOnGLThread(() -> {
                synchronized (gl) {
                    gl.notify();
                }
            });
            gl.wait(5000);
        }
        System.out.println("== Screen ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== Native calls ==");
        for (String call : Cocos2dxActivity.nativeCalls()) {
            System.out.println(call);
        }
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
