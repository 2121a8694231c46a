/*
 * Encodes a string in the named charset; an unknown name throws UnsupportedEncodingException.
 */
package org.ut.codec.common.binary.util;

import java.io.UnsupportedEncodingException;

public class StringBytes {
    public static byte[] getBytes(String value, String charsetName) throws UnsupportedEncodingException {
        return value.getBytes(charsetName);
    }
}
