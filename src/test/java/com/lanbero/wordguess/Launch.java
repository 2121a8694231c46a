package com.lanbero.wordguess;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the host's part and no more ({@link Harness#start()}: the server and media
 * store stand-ins, then GameActivity built to resumed). It prints the screen's view tree and each
 * call that reached the native stand-in. Named so that the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        GameActivity activity = Harness.start().get();
        Harness.awaitGL();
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
