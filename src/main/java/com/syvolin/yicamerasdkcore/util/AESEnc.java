/*
 * Holds one key and converts whole byte arrays to cipher text and back, one call each, keeping no
 * state between calls.
 */
package com.syvolin.yicamerasdkcore.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS#5 padding) with a 16-byte key, as the cloud encrypts camera passwords.
 */
public class AESEnc {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    public AESEnc(byte[] key) {
        // The key length is checked only when a cipher is initialised; a length other than 16, 24
        // or 32 bytes makes both methods throw.
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // A fresh Cipher per call; padding turns 5 plain bytes into 16.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
