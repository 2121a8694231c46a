package com.lanbero.wordguess;

import android.app.Activity;

/**
 * Hands the video events to the native side. onReplayVideoDone and onTutorialVideoPlayDone are
 * called on the GL thread.
 */
public class VideoManagerAndroid {

    public static native void init(Activity activity);

    public native void onReplayVideoDone();

    public native void onTutorialVideoPlayDone();
}
