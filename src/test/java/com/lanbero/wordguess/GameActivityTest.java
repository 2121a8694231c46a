/*
 * Robolectric tests of GameActivity built on Harness: start() creates the activity, mark() and
 * callsSince() bracket the calls a step records, and idle() and awaitGL() let posted main-looper
 * and GL work run before the asserts. The tests cover the start-up view tree and SDK setup, the
 * interstitial ad, front-camera capture and its release on pause, how replay, tutorial and asset
 * videos end, and saving a replay to /sdcard. Camera tests first register shadow cameras through
 * addCameras, and removeRecordings deletes every .mp4 left in /sdcard after each test.
 */
package com.lanbero.wordguess;

import static com.lanbero.wordguess.Harness.awaitGL;
import static com.lanbero.wordguess.Harness.callsSince;
import static com.lanbero.wordguess.Harness.findText;
import static com.lanbero.wordguess.Harness.idle;
import static com.lanbero.wordguess.Harness.mark;
import static com.lanbero.wordguess.Harness.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrovel.opensdk.LWOpenApi;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.dorvevia.BSNativeInterface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The file GameActivity records captured video to; the saveReplay tests write or delete it
     * directly.
     */
    private final File recording = new File(GameActivity.getVideoPath());

    @After
    public void removeRecordings() {
        // listFiles returns null when /sdcard is missing or unreadable, hence the empty-array
        // fallback.
        File[] saved = new File("/sdcard").listFiles((dir, name) -> name.endsWith(".mp4"));
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
    }

    /**
     * A back camera at id 0 and a front camera at id 1, so opening the front camera shows up as
     * last-opened id 1.
     */
    private static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void startShowsTheEnginePlaceholderWithTheSdksInitialised() throws Exception {
        // Marked before start, so the init call made during start-up is among the calls checked
        // below.
        int mark = mark();
        GameActivity activity = start().get();
        awaitGL();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("Cocos2d-x GL view", ((TextView) content.getChildAt(0)).getText());
        FrameLayout captureFrame = (FrameLayout) content.getChildAt(1);
        assertTrue(captureFrame.getChildAt(0) instanceof CaptureManagerAndroid);
        // The capture frame is shifted 10000 px left, off the visible area.
        assertEquals(-10000f, captureFrame.getTranslationX(), 0f);
        assertNotNull("the splash ad", findText(content, "SPLASH AD"));
        // The native library is loaded and bound: VideoManagerAndroid.init reached it.
        assertTrue(callsSince(mark).get(0).startsWith("VideoManagerAndroid.init(com.lanbero.wordguess.GameActivity"));
        assertNotNull(LWOpenApi.instance());
        assertNotNull(BSNativeInterface.getPlatform());
        assertNotNull(BSNativeInterface.wxapi);
    }

    @Test
    public void showAdShowsTheInterstitialOnceReceivedAndATapClosesIt() throws Exception {
        GameActivity activity = start().get();
        View decor = activity.getWindow().getDecorView();
        // No ad text is shown before showAd is called.
        assertNull(findText(decor, "AD "));

        assertTrue(GameActivity.showAd());
        // The ad view appears only once the posted UI work has run.
        idle();
        TextView ad = findText(decor, "AD YOUR_INTERSTITIAL_APP_ID/YOUR_INTERSTITIAL_POSITION_ID");
        assertNotNull(ad);
        ad.performClick();
        // After the tap the ad view is gone from the decor view.
        assertNull(findText(decor, "AD "));
    }

    @Test
    public void captureRecordsTheFrontCameraAndPauseReleasesIt() throws Exception {
        addCameras();
        ActivityController<GameActivity> controller = start();
        assertTrue(CaptureManagerAndroid.IS_USE_CAPTURE);
        // Start-up opens the front camera, id 1 from addCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // An empty string is what start and stop return when they succeed.
        assertEquals("", GameActivity.captureManagerStart());
        assertTrue(Integer.parseInt(GameActivity.getVideoWidth()) > 0);
        assertTrue(Integer.parseInt(GameActivity.getVideoHeight()) > 0);
        assertEquals("", GameActivity.captureManagerStop());

        // After a pause the camera is released, so a start opens it again.
        controller.pause();
        // Both ids come back with a default CameraInfo, whose facing is back, so a last-opened id
        // of 0 shows the camera was opened again after the pause, not kept from before it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        GameActivity.captureManagerStart();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        GameActivity.captureManagerStop();
    }

    @Test
    public void replayVideoCompletionReportsReplayDoneOnce() throws Exception {
        GameActivity activity = start().get();
        int mark = mark();
        GameActivity.replayVideo();
        idle();
        View decor = activity.getWindow().getDecorView();
        VideoView video = find(decor);
        assertTrue(video.isPlaying());

        // The test expects playback to have ended within two simulated seconds of the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitGL();
        assertNull(find(decor));
        // Exactly one done report: completion is not reported twice.
        assertEquals(Collections.singletonList("VideoManagerAndroid.onReplayVideoDone()"), callsSince(mark));
    }

    @Test
    public void backKeyStopsTheReplayAndReportsReplayDoneOnce() throws Exception {
        GameActivity activity = start().get();
        int mark = mark();
        GameActivity.replayVideo();
        idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Both presses are consumed, yet only one done report follows, so the second press does
        // not report again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitGL();
        assertNull(find(activity.getWindow().getDecorView()));
        assertEquals(Collections.singletonList("VideoManagerAndroid.onReplayVideoDone()"), callsSince(mark));
    }

    @Test
    public void aTapOnTheReplayEndsItAsIfItHadCompleted() throws Exception {
        GameActivity activity = start().get();
        int mark = mark();
        GameActivity.replayVideo();
        idle();
        VideoView video = find(activity.getWindow().getDecorView());
        // A full tap, down then up, ends the replay.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        awaitGL();
        assertNull(find(activity.getWindow().getDecorView()));
        assertEquals(Collections.singletonList("VideoManagerAndroid.onReplayVideoDone()"), callsSince(mark));
    }

    @Test
    public void playTutorialVideoReportsTutorialDone() throws Exception {
        start();
        int mark = mark();
        GameActivity.playTutorialVideo();
        idle();
        awaitGL();
        // The tutorial ends with exactly one tutorial-done report.
        assertEquals(Collections.singletonList("VideoManagerAndroid.onTutorialVideoPlayDone()"), callsSince(mark));
    }

    @Test
    public void saveReplayCopiesTheRecordingRegistersAndScansIt() throws Exception {
        addCameras();
        start();
        // An MP4-style box header (size 24, type ftyp); only whether the copy keeps these bytes is
        // checked.
        byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p' };
        Files.write(recording.toPath(), video);

        assertEquals("success", GameActivity.saveReplay());
        // The copy is found by its fixed name prefix and .mp4 suffix; exactly one is expected.
        File[] saved = new File("/sdcard").listFiles((dir, name) -> name.startsWith("疯狂来往_") && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));
        // The first broadcast asks the media scanner to scan the copied file's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        // The MediaStore row inserted for the copy records its path and the video/mp4 type.
        ContentValues row = Harness.mediaStore.rows().get(0);
        assertEquals(saved[0].getPath(), row.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals("video/mp4", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
    }

    @Test
    public void saveReplayFailsWithoutARecordingAndNeedsACapableDevice() throws Exception {
        addCameras();
        start();
        // With no recording on disk, saveReplay returns "fail".
        recording.delete();
        assertEquals("fail", GameActivity.saveReplay());

        // Without cameras a second start leaves capture off, and saveReplay then returns the
        // unsupported-device message instead of "fail".
        ShadowCamera.clearCameraInfo();
        start();
        assertFalse(CaptureManagerAndroid.IS_USE_CAPTURE);
        assertEquals("您的手机系统版本太低或手机硬件不支持，无法保存视频", GameActivity.saveReplay());
    }

    @Test
    public void playLocalVideoPlaysTheBundled3gpAndReportsTheTapExitGiven() throws Exception {
        GameActivity activity = start().get();
        int mark = mark();
        // The boolean passed here is the one onVideoPlayFinished reports below.
        DSSystemVideoPlayer.playLocalVideo("res/videos/opening_video.mp4", true);
        idle();
        // Both playing flags are set while the video runs and are cleared once it ends.
        assertTrue(activity.isPlayingOpenVideo);
        assertTrue(GameActivity.isPlayingXingVideo);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitGL();
        assertFalse(activity.isPlayingOpenVideo);
        assertFalse(GameActivity.isPlayingXingVideo);
        assertEquals(Arrays.asList("DSSystemVideoPlayer.onVideoPlayFinished(true)"), callsSince(mark));
    }

    @Test
    public void aMissingAssetVideoEndsAsCompleted() throws Exception {
        GameActivity activity = start().get();
        int mark = mark();
        // A missing asset ends at once: no VideoView stays and the given false is reported.
        DSSystemVideoPlayer.playLocalVideo("res/videos/missing.mp4", false);
        idle();
        awaitGL();
        assertNull(find(activity.getWindow().getDecorView()));
        assertFalse(GameActivity.isPlayingXingVideo);
        assertEquals(Arrays.asList("DSSystemVideoPlayer.onVideoPlayFinished(false)"), callsSince(mark));
    }

    /**
     * The first VideoView under root, or null when there is none, as the assertNull checks rely
     * on.
     */
    private static VideoView find(View root) {
        return (VideoView) Harness.find(root, view -> view instanceof VideoView);
    }
}
