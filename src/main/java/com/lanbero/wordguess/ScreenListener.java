/*
 * Holds one BroadcastReceiver, registered on the given context for ACTION_SCREEN_OFF only, which
 * calls the listener passed to begin on each such broadcast. The receiver field is the only state
 * that begin and unregisterListener share, so begin must run before unregisterListener.
 */
package com.lanbero.wordguess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes off, from begin() until unregisterListener().
 */
public class ScreenListener {
    private final Context context;
    private BroadcastReceiver receiver;

    public interface ScreenStateListener {
        void onScreenOff();
    }

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void begin(final ScreenStateListener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again here, so any other broadcast this receiver gets is
                // ignored.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    listener.onScreenOff();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregisterListener() {
        context.unregisterReceiver(receiver);
    }
}
