/*
 * Drives the tracking engine end to end under Robolectric against the collector that Harness
 * starts before each test, then reads back what arrived there. Tests build engines through
 * engine(), which returns only once the config reports its timestamp status and the held events
 * have been traced. They then reach the engine's core by name for its recorder, upload manager and
 * package sender. Uploaded lines are found by the channel in each frame's session and matched by
 * substring, with uploaded() flushing until an expected line shows up. Every test uses its own
 * engine names, and a test reuses a name only to restart that engine on purpose.
 */
package com.ut;

import static com.lanbero.wordguess.Harness.CLIENT_ID;
import static com.lanbero.wordguess.Harness.CLIENT_SECRET;
import static com.lanbero.wordguess.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.lanbero.wordguess.GameActivity;
import com.lanbero.wordguess.Harness;
import com.selrovel.opensdk.LWOpenApi;
import com.taobao.statistic.TBSAE;
import com.ut.core.SecurityTraceRecorder;
import com.ut.core.UTContext;
import com.ut.module.data.FlowThrottle;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Inflater;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.CollectorStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test so that the collector is listening before any engine starts.
        Harness.startServer();
    }

    /** A started engine of that name, whose held events have all been traced. */
    private static TBSAE engine(String name, String channel) throws Exception {
        TBSAE tbsae = new TBSAE(RuntimeEnvironment.getApplication(), name);
        tbsae.setKey(CLIENT_ID, CLIENT_SECRET);
        tbsae.setChannel(channel);
        tbsae.init();
        UTContext core = core(name);
        // init does not wait by itself, so blocking on the timestamp status keeps later assertions
        // from racing the engine's start-up.
        await(() -> core.getConfig().isTimestampStatus());
        Set<Integer> traced = new CopyOnWriteArraySet<Integer>();
        core.getExecProxy().addEventListener(traced::add);
        // Event 2000 is a marker: once the listener has seen it, the events held before it have
        // been traced too, so callers start from a settled buffer. It also adds a Page_Wait line
        // to the channel, which is why tests match lines by content rather than count them all.
        core.getExecProxy().commitEvent("Page_Wait", 2000, null, null, null);
        await(() -> traced.contains(2000));
        return tbsae;
    }

    private static UTContext core(String name) {
        // Engines are kept by name, so two calls with the same name reach the same core, and the
        // restart tests rely on this.
        return UTEngine.getInstance(name).getCore();
    }

    /** The trace lines of every frame of the channel that the collector received. */
    private static List<String> lines(String channel) {
        // The channel is the third '||'-separated field of the session, so a session
        // "a||b||ch-x||c" belongs to ch-x. A session with fewer than three fields makes the index
        // throw. Lines keep the arrival order of their frames.
        return StandInServer.collector().frames().stream().filter(frame -> frame.session.split("\\|\\|")[2].equals(channel))
                .flatMap(frame -> frame.lines.stream()).collect(Collectors.toList());
    }

    /** Flushes the buffer until a line of the channel that contains text has been uploaded. */
    private static List<String> uploaded(UTContext core, String channel, String text) throws Exception {
        await(() -> {
            // The flush repeats on every poll because one flush may come before the expected line
            // is buffered. The result holds all lines of the channel, earlier frames included.
            core.getUploadManager().flushBuffer(9);
            return lines(channel).stream().anyMatch(line -> line.contains(text));
        });
        return lines(channel);
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void aSocialCallFromTheGameArrivesAtTheCollectorWithTheUrgentUpload() throws Exception {
        Harness.start();
        Harness.authorize("t1");
        // The awaited line is matched on size=4242, so that argument must stay unique to this
        // call.
        LWOpenApi.instance().getFriendService().requestFriendList(0, 4242);
        // Two more starts of the activity (as on a rotation) init the engine twice more; the third
        // init event makes the urgent upload.
        Robolectric.buildActivity(GameActivity.class).setup();
        Robolectric.buildActivity(GameActivity.class).setup();
        // No flush is made here, so the line can only arrive through the urgent upload that the
        // third init triggers.
        await(() -> lines("703145").stream().anyMatch(line -> line.contains("||UT||2101||LWOpenApi_Game_requestFriendList||null||null||start,{")
                && line.contains("size=4242")));
    }

    @Test
    public void tbsaeCallsArriveAndUninitStopsTheEngine() throws Exception {
        TBSAE tbsae = engine("tbsae", "ch-tbsae");
        // turnDebug is what makes the trace content logged under the tag checked below.
        tbsae.turnDebug();
        tbsae.updateUserAccount("nick1");
        tbsae.updateGPSInfo("Page_Map", 120.5, 30.25);
        tbsae.userRegister("nick2");
        // This waits only for the 1006 line of userRegister, the last call. It then checks the
        // 1007 and 1008 lines, which assumes the earlier calls were uploaded no later than it.
        List<String> lines = uploaded(core("tbsae"), "ch-tbsae", "||UT||1006||nick2||");
        assertTrue(has(lines, "||UT||1007||nick1||null||null||dep="));
        assertTrue(has(lines, "||Page_Map||1008||120.5||30.25||null||dep="));
        assertFalse(ShadowLog.getLogsForTag("UT.TraceContent(\u221A)").isEmpty());

        UTEngine engine = UTEngine.getInstance("tbsae");
        // After uninit the engine stops and drops its exec proxy, so its core cannot trace until
        // it is started again.
        tbsae.uninit();
        assertFalse(engine.isRunning());
        assertNull(engine.getCore().getExecProxy());
        tbsae.init();
        // Re-initing this TBSAE after uninit must log one Call Method Error. The test waits for it
        // rather than checking at once.
        await(() -> ShadowLog.getLogsForTag("Call Method Error").size() == 1);
    }

    @Test
    public void theTimeSyncSendsTheDeviceDigestWhole() throws Exception {
        String imei = "356938035643800";
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(imei.getBytes(StandardCharsets.UTF_8)));
        // The IMEI is chosen so that the Base64 of its MD5 contains a '+', which a query string
        // decodes to a space unless it is encoded. This assert keeps that property if the IMEI is
        // changed.
        assertTrue(digest.contains("+"));
        // The permission and the device ID are set before engine() so that the engine's start
        // reads this IMEI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(imei);
        engine("device", "ch-device");
        // devices() holds dd as the collector read it, so an equal string means no character was
        // lost or changed on the way.
        assertTrue(StandInServer.collector().devices().contains(digest));
    }

    @Test
    public void traceLinesHaveTheirFormatAndRepeatsWithin100msAreDropped() throws Exception {
        engine("format", "ch-format");
        SecurityTraceRecorder recorder = core("format").getTraceRecorder();
        long t = System.currentTimeMillis();
        // Repeats are measured from the previous call, whether or not it was dropped. The call at
        // t is kept. The one at t+80, 80 ms later, is dropped. The one at t+170 is 90 ms after the
        // dropped t+80 and is dropped too. The one at t+300 is 130 ms later and kept. That leaves
        // two dep=3 lines.
        recorder.traceEvent(new Date(t), 3, "Page_A", 2001, "x", "y", "z", "a=1", "b");
        recorder.traceEvent(new Date(t + 80), 3, "Page_A", 2001, "x", "y", "z", "a=1", "b");
        recorder.traceEvent(new Date(t + 170), 3, "Page_A", 2001, "x", "y", "z", "a=1", "b");
        recorder.traceEvent(new Date(t + 300), 3, "Page_A", 2001, "x", "y", "z", "a=1", "b");
        // This call differs in its second argument and has no extras, so it is no repeat although
        // it comes only 10 ms later.
        recorder.traceEvent(new Date(t + 310), 4, "Page_A", 2001, "x", "y", "z");
        // The dep=4 line was traced last, so waiting for it also covers the lines before it.
        List<String> lines = uploaded(core("format"), "ch-format", "Page_A||2001||x||y||z||dep=4");
        List<String> pageA = lines.stream().filter(line -> line.contains("Page_A")).collect(Collectors.toList());
        assertEquals(3, pageA.size());
        // Each line starts with a date to the second, the 13-digit millisecond time, the page, the
        // event ID and the three arguments. The extras follow comma-joined, then dep and idx.
        String head = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|\\|\\d{13}\\|\\|Page_A\\|\\|2001\\|\\|x\\|\\|y\\|\\|z\\|\\|";
        assertTrue(pageA.get(0), pageA.get(0).matches(head + "a=1,b,dep=3,idx=\\d+"));
        assertTrue(pageA.get(1), pageA.get(1).matches(head + "a=1,b,dep=3,idx=\\d+"));
        assertTrue(pageA.get(2), pageA.get(2).matches(head + "dep=4,idx=\\d+"));
    }

    private static List<Integer> indexes(List<String> lines) {
        // Lines without a trailing idx are skipped rather than failing the parse.
        Pattern idx = Pattern.compile(",idx=(\\d+)$");
        return lines.stream().map(idx::matcher).filter(Matcher::find).map(m -> Integer.parseInt(m.group(1)))
                .collect(Collectors.toList());
    }

    @Test
    public void recordIndexAndFrameSequenceGoOnAfterARestart() throws Exception {
        TBSAE first = engine("restart", "ch-restart");
        // The 1002 line is the first start's init event.
        List<String> before = uploaded(core("restart"), "ch-restart", "||1002||");
        first.uninit();

        engine("restart", "ch-restart");
        // The second start's init event shows as 1003. Because lines keep arrival order,
        // everything past the first before.size() lines came after the restart.
        List<String> all = uploaded(core("restart"), "ch-restart", "||1003||");
        List<String> after = all.subList(before.size(), all.size());
        // The index carries on across the restart: a largest index of 7 before it means a smallest
        // of 8 after it.
        assertEquals(Collections.max(indexes(before)) + 1, (int) Collections.min(indexes(after)));
        List<CollectorStandIn.Frame> frames = StandInServer.collector().frames().stream()
                .filter(frame -> frame.session.contains("||ch-restart||")).collect(Collectors.toList());
        assertTrue(frames.size() > 1);
        for (int i = 0; i < frames.size(); i++) {
            // Sequence numbers must run 0, 1, 2 and on across both starts, with no gap and no
            // reset.
            assertEquals(i, frames.get(i).sequence);
        }
    }

    @Test
    public void theSnapshotOfAnUnsentBufferIsReplayedAfterARestart() throws Exception {
        TBSAE first = engine("snapshot", "ch-snapshot");
        // The line is traced but never flushed, so uninit leaves it unsent, as the next assert
        // confirms.
        core("snapshot").getTraceRecorder().traceEvent(new Date(), 1, "Page_S", 2001, "kept", null, null);
        first.uninit();
        assertFalse(has(lines("ch-snapshot"), "Page_S"));

        engine("snapshot", "ch-snapshot");
        // Only the new engine of the same name can replay the saved snapshot, and this waits until
        // it has uploaded the line.
        uploaded(core("snapshot"), "ch-snapshot", "||Page_S||2001||kept||");
    }

    @Test
    public void anExceededThrottleSendsTheBufferedFrame() throws Exception {
        FlowThrottle throttle = new FlowThrottle(4096, 0.3, 60000);
        throttle.record(2867);
        // With these arguments the first record of 2867 stays under the limit and the second of
        // 2868 crosses it. The second throttle shows the same with 50 then 51 and a zero third
        // argument.
        assertFalse(throttle.isExceeded());
        throttle.record(2868);
        assertTrue(throttle.isExceeded());
        FlowThrottle window = new FlowThrottle(100, 0.5, 0);
        window.record(50);
        assertFalse(window.isExceeded());
        window.record(51);
        assertTrue(window.isExceeded());

        engine("throttle", "ch-throttle");
        UTContext core = core("throttle");
        String big = "x".repeat(2000);
        // This line carries 2000 characters of payload. It must leave nothing kept, while the
        // next, one character longer, must leave exactly one kept frame file.
        core.getTraceRecorder().traceEvent(new Date(), 1, "Page_T", 2001, big, null, null);
        assertEquals(0, core.getPackageSender().kept().length);
        core.getTraceRecorder().traceEvent(new Date(), 1, "Page_T", 2001, big + "y", null, null);
        File[] kept = core.getPackageSender().kept();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().endsWith("-5"));

        // The frame: sequence, compressed size, size, item count, 12 zero bytes, then the deflated
        // body: the session's length and bytes, then each trace line's length and bytes.
        byte[] frame = Base64.getDecoder().decode(Files.readAllBytes(kept[0].toPath()));
        ByteBuffer header = ByteBuffer.wrap(frame);
        // This is the engine's first frame, so its sequence is 0.
        assertEquals(0, header.getInt());
        int compressed = header.getShort();
        int size = header.getShort();
        int items = header.getShort();
        for (int i = 0; i < 12; i++) {
            assertEquals(0, header.get());
        }
        // The header takes 4 + 3 × 2 + 12 = 22 bytes, and the deflated body must fill the rest of
        // the frame exactly.
        assertEquals(22 + compressed, frame.length);
        Inflater inflater = new Inflater();
        inflater.setInput(frame, 22, compressed);
        byte[] body = new byte[size];
        assertEquals(size, inflater.inflate(body));
        ByteBuffer parts = ByteBuffer.wrap(body);
        // Skips the session record, which is its two-byte length followed by that many bytes.
        parts.position(2 + parts.getShort());
        String last = null;
        for (int i = 0; i < items; i++) {
            byte[] line = new byte[parts.getShort()];
            parts.get(line);
            last = new String(line, StandardCharsets.UTF_8);
        }
        // No bytes may follow the last counted line.
        assertFalse(parts.hasRemaining());
        // The last line holds big followed by '||', so it is the first long line, not the one
        // ending in 'y'. The kept frame is therefore the buffer as it stood before the line that
        // exceeded the throttle.
        assertTrue(last.contains("||Page_T||2001||" + big + "||"));
    }

    @Test
    public void exactlyThreeEventPointsMakeOneUrgentUpload() throws Exception {
        engine("urgent-a", "ch-urgent-a");
        // The start's init event (1002) is one point; 1009 is two more.
        core("urgent-a").getUploadManager().onEvent(1009);
        // No flush is made, so this line can only arrive by the urgent upload.
        await(() -> has(lines("ch-urgent-a"), "||Page_UTInit||1002||"));

        engine("urgent-b", "ch-urgent-b");
        core("urgent-b").getUploadManager().onEvent(1003);
        core("urgent-b").getUploadManager().onEvent(1009);
        // A missing upload cannot be awaited. The test therefore checks that no frame was kept,
        // waits a fixed 300 ms, then checks that nothing of the channel arrived.
        assertEquals(0, core("urgent-b").getPackageSender().kept().length);
        Thread.sleep(300);
        assertTrue(lines("ch-urgent-b").isEmpty());
    }

    @Test
    public void initEventsCountTheStartsAndTellTheLastStatus() throws Exception {
        TBSAE first = engine("init", "ch-init");
        // Each awaited line fixes the event ID, the two status fields and dsc for one start. The
        // first start gives 1002 with dsc=0. A second init on the running engine gives 1003 with
        // RUNNING and dsc=1. A start after uninit gives 1003 with STOPPED and dsc=1.
        uploaded(core("init"), "ch-init", "||Page_UTInit||1002||Foreground||STOPPED||null||dsc=0,");
        first.init();
        uploaded(core("init"), "ch-init", "||Page_UTInit||1003||Background||RUNNING||null||dsc=1,");
        first.uninit();
        engine("init", "ch-init");
        uploaded(core("init"), "ch-init", "||Page_UTInit||1003||Foreground||STOPPED||null||dsc=1,");
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theCollectorRefusesAUrlWithABadSignature() throws Exception {
        engine("sign", "ch-sign");
        // The URL's s parameter is the signature, which the collector recomputes from the other
        // parameters and the app secret.
        String url = core("sign").getUrlBuilder().getGcUrl();
        DefaultHttpClient client = new DefaultHttpClient();
        assertEquals(200, client.execute(new HttpGet(url)).getStatusLine().getStatusCode());
        client = new DefaultHttpClient();
        String forged = url.replaceFirst("&s=[0-9a-f]{8}", "&s=00000000");
        // Only the first eight hex digits of the signature change, so the 403 comes from the
        // signature check, which runs before any path is served.
        assertEquals(403, client.execute(new HttpGet(forged)).getStatusLine().getStatusCode());
    }
}
