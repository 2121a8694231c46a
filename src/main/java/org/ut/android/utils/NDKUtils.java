package org.ut.android.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine's signing and compression (in Java on this build).
 */
public class NDKUtils {

    /**
     * The URL signature: HMAC-SHA1, keyed with the app secret, over appkey, channel, appVersion,
     * platform, sdkVersion, utdid, t and v in that order.
     */
    public static byte[] S(byte[] appkey, byte[] channel, byte[] appVersion, byte[] platform, byte[] sdkVersion,
            byte[] utdid, byte[] t, byte[] v, byte[] appSecret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(appSecret.length == 0 ? new byte[1] : appSecret, "HmacSHA1"));
        for (byte[] part : new byte[][] { appkey, channel, appVersion, platform, sdkVersion, utdid, t, v }) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    /**
     * Deflates (zlib) length bytes of data from offset. A level outside 0-9, such as the 6170
     * that TraceBuffer passes, compresses at the default level.
     */
    public static byte[] Compress(byte[] data, int offset, int length, int level) {
        Deflater deflater = new Deflater(level >= 0 && level <= 9 ? level : Deflater.DEFAULT_COMPRESSION);
        deflater.setInput(data, offset, length);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }
}
