/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns lowercase hex, 32 characters for
 * md5. Null or blank input, or an algorithm the platform lacks, gives null.
 */
package com.obmenia.sdk.utils;

import java.security.MessageDigest;

public class HashUtils {

    public static String md5(String val) {
        return digest(val, "md5");
    }

    public static String sha(String val) {
        return digest(val, "sha");
    }

    private static String digest(String val, String algorithm) {
        String result = null;
        if (val == null || val.trim().length() == 0) {
            return result;
        }

        if (algorithm == null || algorithm.trim().length() == 0) {
            algorithm = "MD5";
        }

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(val.getBytes("UTF-8"));
            result = toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            // OR-ing 0x100 forces three hex digits so the last two keep a leading zero: byte 0x0A
            // becomes 0x10A, then "10a", then "0a". Negative bytes are first masked into 0 to 255.
            String s = Integer.toHexString(buffer[i] & 0xFF | 0x100);
            sb.append(s.substring(1, 3));
        }

        return sb.toString();
    }
}
