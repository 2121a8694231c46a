/*
 * Drives LWOpenApi's game, friend, account, upload, share and oauth services against StandInServer
 * after the full game start in @Before, and switches the current user with Harness.authorize.
 * Results are checked through return values and through the server's share and upload records.
 * Token handling goes through LWAuthManager: tokens expired locally or on the server get
 * refreshed, a stalled server makes the refresh time out, and a refused refresh clears the auth.
 * serviceError turns an expected ServiceException into its message so tests can match on the
 * status prefix or the server's error body.
 */
package com.selrovel.opensdk;

import static com.lanbero.wordguess.Harness.authorize;
import static com.lanbero.wordguess.Harness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanbero.wordguess.GameActivity;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.GameRank;
import com.selrovel.opensdk.model.Notice;
import com.selrovel.opensdk.model.Rank;
import com.selrovel.opensdk.model.RankList;
import com.selrovel.opensdk.model.RollUps;
import com.selrovel.opensdk.model.Share;
import com.selrovel.opensdk.model.UserGameInfo;
import com.selrovel.opensdk.model.UserInfo;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.utils.GMStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LWOpenApiTest {
    private GameActivity activity;
    private LWOpenApi api;

    /**
     * Each test gets its own start and the singleton as it stands; the token test reads
     * LWOpenApi.instance() again after init instead of this field.
     */
    @Before
    public void startGame() throws Exception {
        activity = start().get();
        api = LWOpenApi.instance();
    }

    /**
     * A list holding one rank entry, the shape the upload and self-info calls take.
     */
    private static ArrayList<Rank> ranks(String key, long value) {
        Rank rank = new Rank();
        rank.key = key;
        rank.value = value;
        ArrayList<Rank> ranks = new ArrayList<Rank>();
        ranks.add(rank);
        return ranks;
    }

    /**
     * Formats each entry as userId=first value in the server's order, for example "g1=10".
     */
    private static List<String> order(RankList list) {
        return list.ranks.stream().map(rank -> rank.userId + "=" + rank.ranks.get(0).value).collect(Collectors.toList());
    }

    /**
     * Returns the ServiceException's message, turns any other exception into an AssertionError,
     * and fails if the call returns normally; the final return only satisfies the compiler.
     */
    private static String serviceError(ThrowingCall call) {
        try {
            call.run();
        } catch (ServiceException e) {
            return e.getMessage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("no ServiceException");
        return null;
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void gameServiceRanksNotifiesAndStarts() throws Exception {
        authorize("g1");
        GameRank mine = api.getGameService().upLoadValue(ranks("speed", 10), "level 3");
        assertEquals("g1", mine.userId);
        assertEquals("level 3", mine.userData);
        assertEquals(10, mine.ranks.get(0).value);
        // User g1 now has the values 10 then 4 for "speed", and g2 has 7; the rollups below are
        // checked against these.
        api.getGameService().upLoadValue(ranks("speed", 4), "level 4");
        authorize("g2");
        api.getGameService().upLoadValue(ranks("speed", 7), "");

        // MAX keeps g1's best of 10 over 7, SUM adds 10 + 4 = 14, and LAST takes g1's latest value
        // of 4, which puts g2's 7 first; a count of 1 keeps only the top entry.
        assertEquals(List.of("g1=10", "g2=7"), order(api.getGameService().requestRankList("speed", RollUps.MAX, 0, 10)));
        assertEquals(List.of("g1=14", "g2=7"), order(api.getGameService().requestRankList("speed", RollUps.SUM, 0, 10)));
        assertEquals(List.of("g2=7", "g1=4"), order(api.getGameService().requestRankList("speed", RollUps.LAST, 0, 10)));
        assertEquals(List.of("g2=7"), order(api.getGameService().requestRankList("speed", RollUps.LAST, 0, 1)));
        assertEquals(7, api.getGameService().requestSelfGameInfo(ranks("speed", 0)).ranks.get(0).value);

        // Sent as g2, the current user, so the "send" history ends with g1 as receiver.
        assertTrue(api.getGameService().sendNoticeToUser("g1", "beat you"));
        List<Notice> sent = api.getGameService().requestHistoryNoticeList("send", 0, 10);
        assertEquals("g1", sent.get(sent.size() - 1).receiverId);
        assertTrue(api.getGameService().startGame());

        authorize("g1");
        List<Notice> notices = api.getGameService().requestNoticeList();
        assertEquals(1, notices.size());
        assertEquals("g2", notices.get(0).senderId);
        assertEquals("beat you", notices.get(0).gameInfo);
        // Reading the pending notices empties them, while the "receive" history still holds the
        // one notice.
        assertTrue(api.getGameService().requestNoticeList().isEmpty());
        assertEquals(1, api.getGameService().requestHistoryNoticeList("receive", 0, 10).size());
    }

    @Test
    public void anUploadWithNoUserDataReturnsTheRank() throws Exception {
        authorize("n1");
        // A null userData is accepted and the rank value comes back as 3.
        assertEquals(3, api.getGameService().upLoadValue(ranks("speed", 3), null).ranks.get(0).value);
    }

    @Test
    public void friendAndAccountServicesListTheOtherUsers() throws Exception {
        authorize("f1");
        // Starting a game as f1 is what makes f1 appear in f2's friend and recent-session lists
        // and not among the non-game friends.
        api.getGameService().startGame();
        authorize("f2");
        UserGameInfo self = api.getAccountService().requestAccountInfo();
        assertEquals("f2", self.userId);
        assertEquals("nick-f2", self.nick);

        List<String> friends = api.getFriendService().requestFriendList(0, 1000).stream().map(u -> u.userId).collect(Collectors.toList());
        assertTrue(friends.contains("f1"));
        // The list of friends leaves out the current user.
        assertFalse(friends.contains("f2"));
        List<UserInfo> nonGame = api.getFriendService().requestNonGameFriendList(0, 1000);
        assertFalse(nonGame.stream().anyMatch(u -> u.userId.equals("f1")));
        List<UserGameInfo> recent = api.getFriendService().requestRecentSessionList();
        assertTrue(recent.stream().anyMatch(u -> u.userId.equals("f1")));

        assertTrue(api.getAccountService().openLWPubAccount(activity, "pub1"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://api.selrovel.com/pp/qr/pub1"), page.getData());
    }

    @Test
    public void sharedImagesAreUploadedOnceThroughThePictureUrlCache() throws Exception {
        authorize("s1");
        JSONObject upload = api.getUploadService().uploadImage(new byte[] { 9, 9, 9 }, "a.jpg");
        assertTrue(upload.getBoolean("success"));
        // A direct upload answers with a success flag and a value whose thumbnail name ends in
        // _thumb.jpg.
        assertTrue(upload.getJSONObject("value").getString("thumbnail").endsWith("_thumb.jpg"));

        byte[] image = { 1, 2, 3 };
        int uploads = StandInServer.openApi().imageUploads();
        assertTrue(api.getShareService().shareMessageToFriend(Share.createLocalImageToFriend("", image, "x.png")));
        // The clone is a different array with equal bytes, yet the upload count rises by one only,
        // and both shares carry the same picture URL.
        assertTrue(api.getShareService().shareMessageToSession(Share.createLocalImageToSession("", image.clone(), "x.png")));
        assertEquals(uploads + 1, StandInServer.openApi().imageUploads());
        List<String> shares = StandInServer.openApi().shares();
        // Each record is the path and then the JSON body, split at the first space.
        String picture = new JSONObject(shares.get(shares.size() - 1).split(" ", 2)[1]).getString("picture");
        assertEquals(picture, new JSONObject(shares.get(shares.size() - 2).split(" ", 2)[1]).getString("picture"));
    }

    @Test
    public void serviceErrorsCarryTheStatusOrTheServersError() throws Exception {
        authorize("e1");
        // The cast gives raw access to doGet; an unknown path yields a message starting with the
        // HTTP status, "404: ".
        assertTrue(serviceError(() -> ((BaseService) api.getGameService()).doGet("/no/such/path", null)).startsWith("404: "));
        assertTrue(serviceError(() -> api.getGameService().sendNoticeToUser("nobody", "x")).contains("\"error\":\"invalid_receiver\""));
        // An unknown type ("all") and a null type both come back as invalid_type.
        assertTrue(serviceError(() -> api.getGameService().requestHistoryNoticeList("all", 0, 5)).contains("invalid_type"));
        assertTrue(serviceError(() -> api.getGameService().requestHistoryNoticeList(null, 0, 5)).contains("invalid_type"));
        assertTrue(serviceError(() -> api.getUploadService().uploadImage(new byte[0], "empty.jpg")).contains("empty_image"));
        int shares = StandInServer.openApi().shares().size();
        assertTrue(serviceError(() -> api.getShareService().shareMessageToFriend(Share.createLocalImageToFriend("", new byte[0], "x.png"))).contains("empty_image"));
        // When the image upload fails, no share is recorded.
        assertEquals(shares, StandInServer.openApi().shares().size());
    }

    @Test
    public void aRefreshThatTimesOutTwiceIsAServiceError() throws Exception {
        authorize("t1");
        // Marking the token expired locally forces a refresh before the call, and stalling the
        // server for 10 s makes that refresh time out; two timeouts give a message starting
        // "900001: ".
        LWAuthManager.getInstance().getAuthInfo().setTokenExpiredTime(System.currentTimeMillis() - 1);
        StandInServer.openApi().stallUntil(System.currentTimeMillis() + 10000);
        try {
            assertTrue(serviceError(() -> api.getAccountService().requestAccountInfo()).startsWith("900001: "));
        } finally {
            // Runs even when the assertion fails, so a stall cannot hang later calls.
            StandInServer.openApi().stallUntil(0);
        }
    }

    @Test
    public void aUrlWithoutAPathIsSignedAsTheRoot() {
        assertEquals("/", GMStringUtil.parseUrl("https://oapi.selrovel.com"));
    }

    @Test
    public void tokensAreSetSavedRestoredAndCleared() throws Exception {
        // An access token set alone does not count as auth.
        api.setAccessToken("only-access");
        assertEquals("only-access", api.getAccessToken());
        assertFalse(api.hasAuth());

        authorize("k1");
        String token = api.getAccessToken();
        // init again restores the saved auth, so the same token comes back; after removeAuth a
        // further init finds none.
        LWOpenApi.init(activity, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        assertTrue(LWOpenApi.instance().hasAuth());
        assertEquals(token, LWOpenApi.instance().getAccessToken());

        LWOpenApi.instance().getOauthService().removeAuth();
        LWOpenApi.init(activity, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        assertFalse(LWOpenApi.instance().hasAuth());
        // Auth JSON with all four fields is still rejected when expires_in is empty, and text that
        // is not JSON is rejected too.
        assertFalse(LWAuthManager.getInstance().verifyAndSaveAuthInfo("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_in\":\"\",\"scope\":\"s\"}"));
        assertFalse(LWAuthManager.getInstance().verifyAndSaveAuthInfo("not json"));

        // With debug on, BaseService logs each result under its tag, with the URL path in the
        // message.
        LWOpenApi.instance().setDebug(true);
        authorize("k2");
        LWOpenApi.instance().getAccountService().requestAccountInfo();
        assertTrue(ShadowLog.getLogsForTag("BaseService").stream().anyMatch(item -> item.msg.startsWith("result(url:/user/self/get)")));
    }

    @Test
    public void aLocallyExpiredTokenIsRefreshedBeforeTheCall() throws Exception {
        authorize("r1");
        String old = api.getAccessToken();
        // An expiry time in the past makes the call refresh first, so it returns a new token that
        // is no longer expired locally.
        LWAuthManager.getInstance().getAuthInfo().setTokenExpiredTime(System.currentTimeMillis() - 1);
        assertEquals("r1", api.getAccountService().requestAccountInfo().userId);
        assertNotEquals(old, api.getAccessToken());
        assertFalse(LWAuthManager.getInstance().isLocalTokenExpired());
    }

    @Test
    public void aTokenTheServerExpiredIsRefreshedAndTheCallRepeated() throws Exception {
        authorize("r2");
        String old = api.getAccessToken();
        // Once the server has expired the token, the call gets refreshed and repeated with a new
        // token; the second expire checks the same path on a game upload.
        StandInServer.openApi().expire(old);
        assertEquals("r2", api.getAccountService().requestAccountInfo().userId);
        assertNotEquals(old, api.getAccessToken());
        assertTrue(api.hasAuth());
        StandInServer.openApi().expire(api.getAccessToken());
        assertEquals(5, api.getGameService().upLoadValue(ranks("speed", 5), "again").ranks.get(0).value);
    }

    @Test
    public void aRefusedRefreshClearsTheAuth() throws Exception {
        authorize("r3");
        StandInServer.openApi().expire(api.getAccessToken());
        // A refresh token the server never issued is refused with 51446, and that failure clears
        // the auth.
        LWAuthManager.getInstance().getAuthInfo().setRefreshToken("not-issued");
        assertTrue(serviceError(() -> api.getAccountService().requestAccountInfo()).startsWith("51446: "));
        assertFalse(api.hasAuth());
    }
}
