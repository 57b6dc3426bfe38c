/*
 * Builds hex MD5 strings, chiefly for request ids: generateId hashes the low five bytes of the
 * current time and a random UUID string separately, then joins the two 32-character digests into a
 * 64-character id.
 */
package com.qb.adsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class HashUtils {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取MD5加密字符串
     */
    public static String generateId() {
        long now = System.currentTimeMillis();
        //long类型转换为byte类型数组.
        byte[] timeBytes = new byte[5];
        // A shift of (4 - i) * 8 puts bits 32-39 of the millisecond clock in byte 0 and bits 0-7
        // in byte 4, so only the low 40 bits are used.
        for (int i = 0; i < 5; i++) {
            timeBytes[i] = (byte) ((now >> ((4 - i) * 8)) & 0xFF);
        }
        return md5Hex(timeBytes) + md5HexString(UUID.randomUUID().toString());
    }

    public static byte[] md5(byte[] bytes) {
        return digest(bytes, "MD5");
    }

    public static String md5Hex(byte[] bytes) {
        return toHex(md5(bytes));
    }

    public static String md5HexString(String text) {
        return text == null || text.length() == 0 ? "" : md5Hex(text.getBytes());
    }

    /**
     * Returns null for null or empty input and when the algorithm is unavailable; toHex turns that
     * null into an empty string.
     */
    private static byte[] digest(byte[] bytes, String algorithm) {
        byte[] result = null;
        if (bytes != null && bytes.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(bytes);
                result = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        final int length = bytes.length;
        if (length <= 0) {
            return "";
        }
        char[] str = new char[length << 1];
        int k = 0;
        for (int i = 0; i < length; i++) {
            // Masking after the shift drops the sign extension of negative bytes: byte 0xAB is
            // -85, -85 >> 4 is -6, and -6 & 0xf is 10, giving 'a'; then 0xAB & 0xf gives 'b'.
            str[k++] = hexDigits[bytes[i] >> 4 & 0xf];
            str[k++] = hexDigits[bytes[i] & 0xf];
        }
        return new String(str);

    }
}
