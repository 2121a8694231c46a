/*
 * Splits an int into bytes: e.g. 258 gives 0, 0, 1, 2.
 */
package org.ut.android.utils;

public class IntByteConverter {
    /** Four bytes, big-endian. */
    public static byte[] getBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }
}
