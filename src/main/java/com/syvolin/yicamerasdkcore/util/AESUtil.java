package com.syvolin.yicamerasdkcore.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Decrypts media (alert and cloud images and videos): AES-128 with the MD5 of the media's password
 * as the key.
 */
public class AESUtil {

    /** The plain bytes, or null when the password doesn't open the data. */
    public static byte[] decrypt(byte[] data, String password) {
        try {
            return new AESEnc(key(password)).decrypt(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] key(String password) throws Exception {
        return MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
    }
}
