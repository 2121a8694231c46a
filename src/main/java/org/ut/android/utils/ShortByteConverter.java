/*
 * Splits a short into bytes: e.g. 258 gives 1, 2.
 */
package org.ut.android.utils;

public class ShortByteConverter {
    /** Two bytes, big-endian. */
    public static byte[] toBytes(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
