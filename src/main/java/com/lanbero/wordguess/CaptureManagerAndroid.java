package com.lanbero.wordguess;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview that records the player into GameActivity.getVideoPath(). It uses the front
 * camera, or the only one. onPause releases the camera and onResume opens it again.
 */
public class CaptureManagerAndroid extends SurfaceView {
    /**
     * Whether this device can capture: API 11 or later with a camera. Set when the view is built.
     */
    public static boolean IS_USE_CAPTURE = false;
    private Camera camera;
    private MediaRecorder recorder;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public CaptureManagerAndroid(Context context) {
        super(context);
        IS_USE_CAPTURE = Tools.isCompatibleApiLevel(Build.VERSION_CODES.HONEYCOMB) && Camera.getNumberOfCameras() > 0;
    }

    public void onResume() {
        if (IS_USE_CAPTURE && camera == null) {
            openCamera();
        }
    }

    public void onPause() {
        stop();
    }

    public void start() throws IOException {
        if (camera == null) {
            openCamera();
        }
        // The smallest size the camera offers keeps the recording small.
        Camera.Size size = null;
        for (Camera.Size s : camera.getParameters().getSupportedPreviewSizes()) {
            if (size == null || s.width * s.height < size.width * size.height) {
                size = s;
            }
        }
        videoWidth = size.width;
        videoHeight = size.height;
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setOutputFile(GameActivity.getVideoPath());
        recorder.setPreviewDisplay(getHolder().getSurface());
        recorder.prepare();
        recorder.start();
    }

    /**
     * Ends the recording, if one runs, and releases the camera.
     */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private void openCamera() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        camera = Camera.open(id);
    }
}
