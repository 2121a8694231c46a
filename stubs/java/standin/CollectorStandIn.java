/*
 * handle reads each request's body and parameters through StandInServer and checks the signature
 * before the path, so an unsigned request gets 403 even on an unknown path. signed recomputes
 * NDKUtils.S from the ak, c, av, p, sv, d, t and v parameters, with absent ones as empty bytes,
 * and compares its lowercase hex with s. unpack reads the header big-endian: an int sequence,
 * three unsigned shorts, then 12 skipped bytes. Both lists are guarded by this instance's lock and
 * returned as copies.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import org.ut.android.utils.NDKUtils;

/**
 * Tracking collector stand-in (part of {@link StandInServer}). /rest/gc keeps the device digest and
 * answers the server time;
 * /rest/ur takes one Base64 frame. Both check the URL's signature with the SDK's algorithm and the
 * app's key and secret. A frame is unpacked (sequence, sizes, item count, inflated body: the
 * session record, then length-prefixed trace lines) and kept, so that a run shows what arrived.
 */
public class CollectorStandIn {
    private final OpenApiStandIn clients;
    private final List<Frame> frames = new ArrayList<Frame>();
    private final List<String> devices = new ArrayList<String>();

    /** One frame as it arrived. */
    public static class Frame {
        public int sequence;
        public String session;
        public List<String> lines = new ArrayList<String>();

        @Override
        public String toString() {
            return "frame " + sequence + " [" + session + "] " + lines;
        }
    }

    CollectorStandIn(OpenApiStandIn clients) {
        this.clients = clients;
    }

    public synchronized List<Frame> frames() {
        return new ArrayList<Frame>(frames);
    }

    /** The device digests (dd) that /rest/gc was sent, as it read them. */
    public synchronized List<String> devices() {
        return new ArrayList<String>(devices);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.body(exchange);
        Map<String, String> params = StandInServer.params(exchange, body);
        String path = exchange.getRequestURI().getPath();
        if (!signed(params)) {
            StandInServer.answer(exchange, 403, OpenApiStandIn.error("bad_signature", "the URL's signature does not match"));
        } else if (path.equals("/rest/gc")) {
            synchronized (this) {
                devices.add(params.get("dd"));
            }
            StandInServer.answer(exchange, 200, "{\"t\":" + System.currentTimeMillis() + "}");
        } else if (path.equals("/rest/ur")) {
            try {
                Frame frame = unpack(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()));
                synchronized (this) {
                    frames.add(frame);
                }
                System.err.println("[collector] " + frame);
                StandInServer.answer(exchange, 200, "{\"success\":true}");
            } catch (Exception e) {
                StandInServer.answer(exchange, 400, OpenApiStandIn.error("bad_frame", e.toString()));
            }
        } else {
            StandInServer.answer(exchange, 404, OpenApiStandIn.error("not_found", path));
        }
    }

    private boolean signed(Map<String, String> p) {
        String secret = clients.secretOf(p.get("ak"));
        if (secret == null || p.get("s") == null) {
            return false;
        }
        try {
            byte[] sign = NDKUtils.S(bytes(p.get("ak")), bytes(p.get("c")), bytes(p.get("av")), bytes(p.get("p")),
                    bytes(p.get("sv")), bytes(p.get("d")), bytes(p.get("t")), bytes(p.get("v")), bytes(secret));
            StringBuilder hex = new StringBuilder();
            for (byte b : sign) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(p.get("s"));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] bytes(String value) {
        return (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
    }

    private static Frame unpack(byte[] data) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(data);
        Frame frame = new Frame();
        frame.sequence = header.getInt();
        int compressedSize = header.getShort() & 0xffff;
        int size = header.getShort() & 0xffff;
        int items = header.getShort() & 0xffff;
        header.position(header.position() + 12);
        Inflater inflater = new Inflater();
        inflater.setInput(data, header.position(), compressedSize);
        byte[] plain = new byte[size];
        if (inflater.inflate(plain) != size) {
            throw new IOException("the body is shorter than its size");
        }
        ByteBuffer body = ByteBuffer.wrap(plain);
        byte[] session = new byte[body.getShort() & 0xffff];
        body.get(session);
        frame.session = new String(session, StandardCharsets.UTF_8);
        for (int i = 0; i < items; i++) {
            byte[] line = new byte[body.getShort() & 0xffff];
            body.get(line);
            frame.lines.add(new String(line, StandardCharsets.UTF_8));
        }
        return frame;
    }
}
