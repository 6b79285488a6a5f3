/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lower-case hex digits.
 */
package com.cydetia.gztvvideo.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5Util {

    /** Lower-case hex MD5 of origin, encoded in charsetName (the platform's default when empty). */
    public static String MD5Encode(String origin, String charsetName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = charsetName == null || charsetName.isEmpty()
                    ? origin.getBytes() : origin.getBytes(Charset.forName(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                // b & 0xff widens the signed byte to 0..255, so byte -1 prints as "ff" instead of
                // a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown charset name or a null origin, returns null instead
            // of throwing.
            return null;
        }
    }
}
