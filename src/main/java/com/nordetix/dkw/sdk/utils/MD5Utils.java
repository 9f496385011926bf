/*
 * Turns a string into its MD5 digest written as lowercase hex.
 */
package com.nordetix.dkw.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Utils {

    /**
     * @return 32位小写十六进制摘要
     */
    public static String getMD5(String str) {
        try {
            // Encoding as UTF-8 gives the same digest on every device; a null str throws before
            // any hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so each byte becomes exactly
                // two hex digits; for example, -1 becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
