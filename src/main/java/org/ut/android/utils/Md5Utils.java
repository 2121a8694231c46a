/*
 * Hashes bytes with MD5, using a new MessageDigest each call, so calls share no state.
 */
package org.ut.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /** The 16-byte MD5 digest. */
    public static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
