package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt). Its content is one
 * plain placeholder view standing for the game's GL view, and runOnGLThread runs the tasks in
 * order on one "GL" thread. It also records each call that reached the stand-in native library
 * (stubs/native/game.c reports them through onNativeCall), so that a run shows them and a test
 * can read them.
 */
public class Cocos2dxActivity extends Activity {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GL");
        thread.setDaemon(true);
        return thread;
    });

    private static final List<String> NATIVE_CALLS = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView glView = new TextView(this);
        glView.setText("Cocos2d-x GL view");
        glView.setTextColor(Color.WHITE);
        glView.setBackgroundColor(Color.rgb(20, 60, 40));
        glView.setGravity(Gravity.CENTER);
        setContentView(glView);
    }

    public void runOnGLThread(Runnable task) {
        GL_THREAD.execute(task);
    }

    /** Called by the stand-in native library for every native call, e.g. "Selrovel.onAuthSuccess()". */
    public static void onNativeCall(String call) {
        synchronized (NATIVE_CALLS) {
            NATIVE_CALLS.add(call);
        }
    }

    /** The native calls recorded so far, oldest first. */
    public static List<String> nativeCalls() {
        synchronized (NATIVE_CALLS) {
            return new ArrayList<String>(NATIVE_CALLS);
        }
    }
}
