/*
 * Base64 in java.util.Base64's basic alphabet. decode reports malformed input as an IOException
 * instead of an IllegalArgumentException.
 */
package org.ut.android.utils;

import java.io.IOException;
import java.util.Base64;

public class Base64Codec {

    public static byte[] decode(byte[] data) throws IOException {
        try {
            return Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        }
    }

    public static String encodeToString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
