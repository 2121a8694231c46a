/*
 * Hosts the game and sets up, in onCreate, an off-screen capture view, the static references, the
 * SDKs, a splash ad and an interstitial ad. Static entry points that return strings drive capture,
 * replay playback and saving, and they need onCreate to have run because they use the static
 * activity and capture manager. Finished replays and tutorials are reported to the video manager
 * on the GL thread. If the opening video or a Xing video is playing, onStop or a screen-off event
 * on older systems ends the process.
 */
package com.lanbero.wordguess;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.qq.e.splash.SplashAd;
import com.qq.e.splash.SplashAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dorvevia.BSNativeInterface;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Cocos2d-x activity that hosts an off-screen capture view, overlay video playback, ads and the
 * Selrovel share callbacks for native code.
 */
public class GameActivity extends Cocos2dxActivity{
    private static CaptureManagerAndroid _captureManager = null;
    /**
     * Created when the class loads, so the done callbacks can reach it without waiting for
     * onCreate.
     */
    private static VideoManagerAndroid _videoManager = new VideoManagerAndroid();
    public static GameActivity activity = null; 
    private static FrameLayout _captureFrame = null;

    /**
     * Captured once in onCreate and used to hand focus back after a video overlay closes;
     * getCurrentFocus can give null here, and callers catch that.
     */
    public static View _currentFocusView;
    
    static {
        // These libraries load once, when the class is first initialized, before any native method
        // of the game library can run.
        System.loadLibrary("avutil-52");
        System.loadLibrary("swresample-0");
        System.loadLibrary("swscale-2");
        System.loadLibrary("avcodec-55");
        System.loadLibrary("avformat-55");
        System.loadLibrary("game");
    }

    /**
     * Fixed file that replayVideo plays and saveReplay copies from.
     */
    public static String getVideoPath() {
        return "/sdcard/crazyguess.mp4";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);

        _captureFrame = new FrameLayout(this);
        _captureManager = new CaptureManagerAndroid(this);
        _captureFrame.addView(_captureManager);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams;
        // When Tools.isCompatibleApiLevel accepts HONEYCOMB, the capture frame gets the full
        // screen size. Otherwise it gets a 2x1 pixel frame, since it cannot be moved away below.
        if (Tools.isCompatibleApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams = new ViewGroup.LayoutParams(2, 1);
        }
        addContentView(_captureFrame, layoutParams);
        // move the capture view off screen; setTranslation is missing before API 11
        try {
            // The Throwable catch also takes the error thrown when the method does not exist, so
            // older systems carry on.
            _captureFrame.setTranslationX(-10000);
            _captureFrame.setTranslationY(-10000);
        } catch (Throwable exception) {
        }
        // The same check guards the unregister in onDestroy; the two must stay in step, or
        // onDestroy would call into a null mScreenListener.
        if (!Tools.isCompatibleApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            initScreenState();
        }
        
        // The static references must be set before the SDK init calls, since Selrovel.init reads
        // BSNativeInterface.activity.
        BSNativeInterface.activity = this;
        activity = this;
        
        Log.d("cocos2d-x debug info", "[GameActivity] onCreate");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BSNativeInterface.onCreate();

        VideoManagerAndroid.init(this);

        Selrovel.init();

        CGWeibo.init();

        // Read after the SDK setup, so it reflects focus at that point, which may be none.
        _currentFocusView = getCurrentFocus();

        FrameLayout frameLayout = new FrameLayout(this);
        // A second full-screen frame is added after the capture frame, to hold the splash ad.
        addContentView(frameLayout, new ViewGroup.LayoutParams(width, height));


        new SplashAd(this, frameLayout, "YOUR_SPLASH_APP_ID", "YOUR_SPLASH_POSITION_ID", new SplashAdListener(){
            @Override
            public void onAdDismissed(){
                Log.i("test","dismiss");
            }
            @Override
            public void onAdFailed(int errorCode){
                Log.i("test","fail"+errorCode);
            }
            @Override
            public void onAdPresent(){
                Log.i("test","present");
            }
        });

        // Because onAdReceive shows the ad immediately, calling showAd is enough to both load and
        // display it.
        iad = new InterstitialAd(this, "YOUR_INTERSTITIAL_APP_ID", "YOUR_INTERSTITIAL_POSITION_ID");
        iad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReceive() { //模板广告展示，可以在这里show
                iad.show(GameActivity.this);
            }

            @Override
            public void onFail() { //广告展示失败
            }

            @Override
            public void onBack() { //模板广告关闭后
            }
        });
    }

    public InterstitialAd iad;
    /**
     * Starts a load and returns true whether or not an ad arrives; activity and iad exist only
     * after onCreate.
     */
    public static boolean showAd() {
        activity.iad.loadAd();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BSNativeInterface.onResume();
        _captureManager.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BSNativeInterface.onPause();
        _captureManager.onPause();
    }

    public static boolean isPlayingXingVideo = false;
    public boolean isPlayingOpenVideo = false;
    
    @Override
    protected void onStop() {
        // Below HONEYCOMB, a Xing video also forces an exit. Because System.exit ends the process,
        // super.onStop is not reached on this path.
        if (isPlayingOpenVideo || (isPlayingXingVideo && !Tools.isCompatibleApiLevel(Build.VERSION_CODES.HONEYCOMB))) {
            finish();
            System.exit(0);
        }
        
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the condition under which initScreenState created the listener.
        if(!Tools.isCompatibleApiLevel(Build.VERSION_CODES.HONEYCOMB))
        {
            mScreenListener.unregisterListener();
            mScreenListener = null;
        }
    }
    
    private ScreenListener mScreenListener;
    
    private void initScreenState() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            
            @Override
            public void onScreenOff() {
                // Turning the screen off during either video ends the process instead of leaving
                // playback paused.
                if( isPlayingOpenVideo || isPlayingXingVideo) {
                    finish();
                    System.exit(0);
                }
            }
        });
    }
    
    ///////////////////////////////

    public static String captureManagerStart() {
        // Any exception, including a null capture manager, is logged, and the method still returns
        // an empty string.
        try {
            _captureManager.start();
        } catch (Exception ex) {
            Log.d("cocos2d-x debug info", "[CaptureManagerStart] start fail, err:" + ex.toString());
            ex.printStackTrace();
        }

        return "";
    }

    public static String captureManagerStop() {
        try {
            _captureManager.stop();
        } catch (Exception ex) {
            Log.d("cocos2d-x debug info", "[CaptureManagerStart] stop fail, err:" + ex.toString());
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Returns an empty string without touching the capture manager.
     */
    public static String captureManagerDealloc() {
        return "";
    }

    public static String getVideoWidth() {
        // String concatenation turns the number into text, for example 480 becomes "480".
        return "" + _captureManager.getVideoWidth();
    }

    public static String getVideoHeight() {
        return "" + _captureManager.getVideoHeight();
    }

    ///////////////////////////////
    
    private static VideoView _videoView;
    /**
     * Returns an empty string before playback starts; the overlay is built later on the UI thread.
     * The view is kept in a static field so onKeyDown can stop it.
     */
    public static String replayVideo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _videoView = new VideoView(activity);
                _videoView.tapExit=true;
                _replayFrame = new FrameLayout(activity);
                _replayFrame.addView(_videoView);
                _videoView.setZOrderOnTop(true);
                ViewGroup.LayoutParams framelayout_params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.addContentView(_replayFrame, framelayout_params);
                try{                
                    // A failure to open the fixed path is only logged; the overlay and start()
                    // still go ahead.
                    _videoView.setVideoPath(getVideoPath());
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ((FrameLayout)(_replayFrame.getParent())).removeView(_replayFrame);
                        try
                        {
                            ((FrameLayout)(_currentFocusView.getParent())).requestChildFocus(_currentFocusView, _currentFocusView);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                _videoManager.onReplayVideoDone();
                            }
                        });
                    }
                });
                _videoView.start();
            }
        });
        return "";
    }
    
    /**
     * Reassigned by each replayVideo call and read by the completion listener and by onKeyDown, so
     * only the latest replay overlay can be removed.
     */
    private static FrameLayout _replayFrame = null;

    // the back key stops a playing replay video
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The first press of back is always consumed, even with no replay playing, so it never
        // reaches super. Held repeats with a count above zero fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if((_videoView!=null) && _videoView.isPlaying())
            {
                _videoView.stopPlayback();
                // Clearing the field makes a later back press see no video. The done callback is
                // sent here because playback was cut short.
                _videoView=null;
                ((FrameLayout)(_replayFrame.getParent())).removeView(_replayFrame);
                try
                {
                    ((FrameLayout)(_currentFocusView.getParent())).requestChildFocus(_currentFocusView, _currentFocusView);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        _videoManager.onReplayVideoDone();
                    }
                });
            }
            ret = true;
        } else {
           ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Plays nothing: it posts to the UI thread, which then posts to the GL thread, which reports
     * the tutorial as done.
     */
    public static String playTutorialVideo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        _videoManager.onTutorialVideoPlayDone();
                    }
                });
            }
        });
        return "";
    }

    ///////////////////////////////

    public static String saveReplay() {
        // When capture is unsupported, the returned message replaces the "success" or "fail"
        // result.
        if(!CaptureManagerAndroid.IS_USE_CAPTURE)
        {
            return "您的手机系统版本太低或手机硬件不支持，无法保存视频";
        }
        
        // Minute resolution means two saves within the same minute target the same file, and the
        // second overwrites it.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd_HHmm");
        Date curDate = new Date(System.currentTimeMillis());
        String timeStamp = formatter.format(curDate);
        String path = "/sdcard/疯狂来往_" + timeStamp + ".mp4";
        Log.d("cocos2d-x debug info", "[GameActivity] save replay to: " + path);

        File src = new File(getVideoPath());
        File dest = new File(path);

        String result = "fail";

        try {
            copyFile(src, dest);
            //update mediastore
            ContentValues v = new ContentValues(2);
            v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            v.put(MediaStore.Video.VideoColumns.DATA, path);
            v.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            GameActivity.activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
            // notify ui
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(dest);
            intent.setData(uri);
            GameActivity.activity.sendBroadcast(intent);        
            
            result = "success";
        } catch (IOException ex) {
        }

        // "fail" is returned only when an IOException occurs; other exceptions propagate to the
        // caller.
        return result;
    }
    ///////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to both handlers; Selrovel acts only on its own REQUEST_CODE.
        Selrovel.onActivityResult(requestCode, resultCode, data);
        SmsTool.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode,data);
    }
    
    /**
     * Copies in 1 KB chunks until read reports end of stream; dest is created or truncated, and
     * both streams are closed in finally.
     */
    private static void copyFile(File src, File dest) throws IOException {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int r;
            while ((r = is.read(buf)) > 0) {
                os.write(buf, 0, r);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
