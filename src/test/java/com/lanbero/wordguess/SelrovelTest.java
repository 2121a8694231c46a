/*
 * Tests the static calls of the Selrovel class after the host's start: finding the companion app
 * by package and version, the auth round trip through an activity result, link and image shares of
 * each type, and page jumps. Answers come back as entries in Cocos2dxActivity's native-call list.
 * Each test takes a mark of that list, acts, waits until new entries appear and the GL thread has
 * drained, and then compares only the calls since the mark. Effects on the server are read from
 * StandInServer.openApi()'s share and upload records, counted from a size taken before the action.
 */
package com.lanbero.wordguess;

import static com.lanbero.wordguess.Harness.await;
import static com.lanbero.wordguess.Harness.awaitGL;
import static com.lanbero.wordguess.Harness.callsSince;
import static com.lanbero.wordguess.Harness.mark;
import static com.lanbero.wordguess.Harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelrovelTest {
    /**
     * The exact entries the native-call list holds when a share's answer reaches the native side.
     */
    private static final String SUCCESS = "Selrovel.onCommShareSuccess()";
    private static final String FAIL = "Selrovel.onCommShareFail()";

    /**
     * Registers the package with the given versionCode in Robolectric's package manager, so the
     * app's install and version checks see it; one test calls it twice with rising codes to cross
     * the version boundary.
     */
    private static void installApp(int versionCode) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.alibaba.android.babylon";
        app.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /**
     * Writes a real 16x16 PNG to a temp file so the share code has a decodable image on disk; the
     * quality of 100 does not matter for PNG, which is lossless.
     */
    private static String image() throws Exception {
        File file = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The share calls' answers, in the order of the types 0 (friend), 1 (session), 2 (feed). */
    private static List<String> shareEachWay(boolean link, String imgPath) throws Exception {
        // One mark covers the whole loop, and `before` counts the answers already received, so
        // each pass waits for exactly the next answer. For example, once type 0 has answered,
        // `before` is 1 and type 1 waits until the count passes 1, which keeps the answers in type
        // order.
        int mark = mark();
        for (int type = 0; type < 3; type++) {
            int before = callsSince(mark).size();
            if (link) {
                Selrovel.shareLink("Title", "Desc", "http://game.example/w", imgPath, type);
            } else {
                Selrovel.shareImage("Title", "Desc", "Content", imgPath, type);
            }
            // Answers arrive asynchronously, so this polls while running the main looper, then
            // drains the GL thread before the next type starts.
            await(() -> callsSince(mark).size() > before);
            awaitGL();
        }
        // Returns every call since the mark, so a stray extra callback would make the caller's
        // three-entry comparison fail.
        return callsSince(mark);
    }

    @Test
    public void theSelrovelAppIsFoundWhenInstalledAndRecentEnough() throws Exception {
        // Right after the start no package is registered, so both checks are false.
        start();
        assertFalse(Selrovel.isAppInstalled());
        assertFalse(Selrovel.isSupportedOpenApi());
        // Version 14022401 counts as installed but not as supporting the open API; 14022402 does,
        // so the cut lies between these two codes.
        installApp(14022401);
        assertTrue(Selrovel.isAppInstalled());
        assertFalse(Selrovel.isSupportedOpenApi());
        installApp(14022402);
        assertTrue(Selrovel.isSupportedOpenApi());
        // Auth stays absent until Harness.authorize verifies and saves a token that the server
        // issued.
        assertFalse(Selrovel.hasAuth());
        Harness.authorize("u1");
        assertTrue(Selrovel.hasAuth());
    }

    @Test
    public void authAsksTheAppAndItsAnswerIsVerifiedAndSaved() throws Exception {
        GameActivity activity = start().get();
        installApp(14022402);
        // auth() starts an activity for result, which Robolectric records instead of running.
        Selrovel.auth();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.selrovel.com.game.oauth", sent.intent.getAction());
        assertEquals(Uri.parse("oauth://www.selrovel.com/game/oauth"), sent.intent.getData());
        assertEquals("YOUR_CLIENT_ID", sent.intent.getStringExtra("client_id"));
        assertEquals(889, sent.requestCode);

        // The mark is taken after the launch, so only the callback caused by the result is
        // counted.
        int mark = mark();
        String token = StandInServer.openApi().issueToken("YOUR_CLIENT_ID", "u1", "Ann");
        // Delivers the app's answer: a success status with a token issued for user u1, which the
        // activity's result handling verifies and saves.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra("oauthStatus", "success").putExtra("token", token));
        // The auth callback is posted to the GL thread, so it only appears in the call list after
        // that thread has run it.
        awaitGL();
        assertEquals(Collections.singletonList("Selrovel.onAuthSuccess()"), callsSince(mark));
        assertTrue(Selrovel.hasAuth());
    }

    @Test
    public void aCanceledOrUnverifiableAuthFailsAndLeavesNoAuth() throws Exception {
        GameActivity activity = start().get();
        // Three attempts follow, but only two onAuthFail entries are expected, because the third
        // status fires no callback.
        int mark = mark();
        Selrovel.auth();
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, new Intent().putExtra("oauthStatus", "canceled"));
        // Second attempt: the status is success, but the token is a string the server never
        // issued, holding only an access_token, so verification fails.
        Selrovel.auth();
        sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK,
                new Intent().putExtra("oauthStatus", "success").putExtra("token", "{\"access_token\":\"a\"}"));
        // A failed status (neither success nor canceled) fires no callback.
        Selrovel.auth();
        sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("oauthStatus", "error"));
        awaitGL();
        assertEquals(Arrays.asList("Selrovel.onAuthFail()", "Selrovel.onAuthFail()"), callsSince(mark));
        assertFalse(Selrovel.hasAuth());
    }

    @Test
    public void shareLinkUploadsTheImageAndSharesTheLinkEachWay() throws Exception {
        start();
        Harness.authorize("u1");
        int shares = StandInServer.openApi().shares().size();
        // Each type must answer success in order 0, 1, 2.
        assertEquals(Arrays.asList(SUCCESS, SUCCESS, SUCCESS), shareEachWay(true, image()));
        List<String> sent = StandInServer.openApi().shares();
        // Drops shares recorded before this test's action, leaving exactly this test's three.
        sent = sent.subList(shares, sent.size());
        assertEquals(3, sent.size());
        // Types map to endpoints by position: 0 to /share/message, 1 to /share/conversation, 2 to
        // /share/post.
        assertTrue(sent.get(0).startsWith("/share/message {"));
        assertTrue(sent.get(1).startsWith("/share/conversation {"));
        assertTrue(sent.get(2).startsWith("/share/post {"));
        for (String share : sent) {
            assertTrue(share, share.contains("\"link\":\"http://game.example/w\""));
            // The picture must be a URL for an uploaded image with a hex name, not the local path.
            assertTrue(share, share.matches(".*\"picture\":\"http://oapi.selrovel.com/image/[0-9a-f]+.jpg\".*"));
        }
    }

    @Test
    public void shareImageEmbedsTheImageAsAnUploadedPictureEachWay() throws Exception {
        start();
        Harness.authorize("u1");
        int uploads = StandInServer.openApi().imageUploads();
        assertEquals(Arrays.asList(SUCCESS, SUCCESS, SUCCESS), shareEachWay(false, image()));
        // The same file is shared three ways but uploaded once, so the upload count rises by one.
        assertEquals(uploads + 1, StandInServer.openApi().imageUploads());
        List<String> sent = StandInServer.openApi().shares();
        // The last recorded share is type 2, the feed post, which carries the content text and the
        // uploaded image's thumbnail.
        String feed = sent.get(sent.size() - 1);
        assertTrue(feed, feed.startsWith("/share/post {") && feed.contains("\"content\":\"Content\"")
                && feed.contains("\"thumbnail\":\"http://oapi.selrovel.com/image/"));
    }

    @Test
    public void sharesFailWithoutAnImageAuthOrAKnownType() throws Exception {
        start();
        Harness.authorize("u1");
        // A path with no file behind it fails every type.
        assertEquals(Arrays.asList(FAIL, FAIL, FAIL), shareEachWay(true, "assets/missing.png"));
        int mark = mark();
        // Type 7 is outside 0 to 2, so even with a valid image and auth the share fails with a
        // single answer.
        Selrovel.shareImage("Title", "Desc", "Content", image(), 7);
        await(() -> callsSince(mark).size() == 1);
        awaitGL();
        assertEquals(FAIL, callsSince(mark).get(0));

        // The test expects that once auth() has been called again, the image shares that follow
        // fail as they do without auth.
        Selrovel.auth();
        assertEquals(Arrays.asList(FAIL, FAIL, FAIL), shareEachWay(false, image()));
    }

    @Test
    public void jumpsOpenThePublicAccountAndEventPages() throws Exception {
        GameActivity activity = start().get();
        Selrovel.jumpToPub("pub7");
        Selrovel.jumpToEvent("ev9");
        // Robolectric hands back started intents latest first, so the event page comes out before
        // the public-account page.
        Intent event = shadowOf(activity).getNextStartedActivity();
        Intent pub = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pub.getAction());
        assertEquals(Uri.parse("http://api.selrovel.com/pp/qr/pub7"), pub.getData());
        assertEquals(Intent.ACTION_VIEW, event.getAction());
        assertEquals(Uri.parse("http://www.selrovel.com/event/ev9"), event.getData());
    }
}
