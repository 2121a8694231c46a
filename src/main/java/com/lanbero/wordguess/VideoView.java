package com.lanbero.wordguess;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video, from a path or an asset file descriptor. With tapExit set, a tap ends playback
 * as if it had completed; otherwise taps go on to the views below.
 */
public class VideoView extends SurfaceView {
    public boolean tapExit = false;
    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnCompletionListener completionListener;

    public VideoView(Context context) {
        super(context);
    }

    public void setVideoPath(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setVideo(AssetFileDescriptor fileDescriptor) throws IOException {
        player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        player.setOnCompletionListener(listener);
    }

    /**
     * A video that can't be prepared (no source, or an unreadable one) is not started and ends at
     * once as if it had completed.
     */
    public void start() {
        try {
            player.setDisplay(getHolder());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoView", "can't play the video: " + e);
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stopPlayback() {
        player.stop();
        player.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tapExit) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && completionListener != null) {
            player.stop();
            completionListener.onCompletion(player);
        }
        return true;
    }
}
