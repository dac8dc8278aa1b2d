/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16-byte digest as hex.
 */
package com.valrivik.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {

    /**
     * The MD5 of text (UTF-8) as 32 lower-case hex digits.
     */
    public static String encrypt32MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a byte of -1 print as ff, and %02x pads 0x0a to 0a,
                // keeping 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is not expected; it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
