package com.zalvarex.myapplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, as the sdk_sign of the login address needs.
 */
public final class Md5 {

    /**
     * @param s 待签名字符串
     * @return UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String getMD5(String s) throws NoSuchAlgorithmException {
        // 16-byte digest; every byte becomes exactly two hex digits, so the result is always 32
        // lowercase characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // Masking with 0xff gives 0..255, so a negative byte such as -1 prints as ff, not
            // ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
