/*
 * Plays a bundled video asset in an overlay above the game and tells native code when it ends.
 * playLocalVideo does all view work on the UI thread. It sets GameActivity's opening-video or
 * Xing-video flag, which GameActivity checks in onStop and on screen off. On completion the
 * overlay is removed, both flags are cleared and the native callback runs on the GL thread.
 */
package com.lanbero.wordguess;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.dorvevia.BSNativeInterface;

public class DSSystemVideoPlayer {
    static String _videoTag = null;
    /**
     * Prefix that selects the .3gp rewrite in playLocalVideo; OPEN_VIDEO_PATH is built from it.
     */
    static String VIDEO_PATH = "res/videos/";
    static String OPEN_VIDEO_PATH = VIDEO_PATH + "opening_video.mp4";
    /**
     * Set to true by a tap on the overlay frame; the completion callback passes on the method
     * argument of the same name instead.
     */
    public static boolean aTapExit = false;

    /**
     * Returns at once and sets up playback later on the UI thread, so GameActivity.activity must
     * already be set.
     */
    public static void playLocalVideo(final String aVideoPath, final boolean aTapExit) {
        GameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView videoView = new VideoView(GameActivity.activity);
                videoView.tapExit=aTapExit;
                final FrameLayout fl = new FrameLayout(GameActivity.activity);
                fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DSSystemVideoPlayer.aTapExit=true;
                    }
                });
                fl.addView(videoView);
                // Asks for the video to be drawn above the other surfaces, so it shows over the
                // game's rendering.
                videoView.setZOrderOnTop(true);
                ViewGroup.LayoutParams framelayout_params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                GameActivity.activity.addContentView(fl, framelayout_params);
                // This is a suffix test, so both opening_video.mp4 and
                // res/videos/opening_video.mp4 mark the opening video.
                if(OPEN_VIDEO_PATH.endsWith(aVideoPath))
                    GameActivity.activity.isPlayingOpenVideo = true;
                try{
                    final AssetManager assetManager = BSNativeInterface.activity.getAssets();
                    AssetFileDescriptor fileDescriptor = null;
                    String path = aVideoPath;
                    if(aVideoPath.startsWith(VIDEO_PATH))
                    {
                        // Example: res/videos/intro.mp4 is opened as res/videos/intro.3gp; paths
                        // outside res/videos/ are opened unchanged.
                        path = to3gp(aVideoPath);
                    }
                    // If the asset can't be opened, the error is only logged and the overlay,
                    // listener and start() still go ahead; start() then ends it as completed.
                    fileDescriptor = assetManager.openFd(path);
                    videoView.setVideo(fileDescriptor);
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ((FrameLayout) (fl.getParent())).removeView(fl);
                        if (GameActivity.activity.isPlayingOpenVideo) {
                            GameActivity.activity.isPlayingOpenVideo = false;
                        }
                        if (GameActivity.isPlayingXingVideo) {
                            GameActivity.isPlayingXingVideo = false;
                        }
                        // _currentFocusView is taken once in GameActivity.onCreate and can be
                        // null; the exception is then only logged.
                        try {
                            ((FrameLayout)(GameActivity._currentFocusView.getParent())).requestChildFocus(GameActivity._currentFocusView, GameActivity._currentFocusView);
                        }catch(NullPointerException ex){
                            ex.printStackTrace();
                        }
                        // Moves the native callback off the UI thread, where completion is
                        // delivered, onto the GL thread.
                        GameActivity.activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                DSSystemVideoPlayer.onVideoPlayFinished(aTapExit);
                            }
                        });
                    }
                });
                videoView.start();
            }
        });
    }

    /**
     * Every path under res/videos/, including the opening video, also marks a Xing video as
     * playing. Cutting the last three characters turns .mp4 into .3gp.
     */
    private static String to3gp(String mp4VideoPath) {
        GameActivity.isPlayingXingVideo = true;
        return (mp4VideoPath.substring(0, mp4VideoPath.length() - 3) + "3gp");
    }


    /**
     * Receives the aTapExit argument that was passed to playLocalVideo.
     */
    public static native void onVideoPlayFinished(boolean _tapStep);
}
