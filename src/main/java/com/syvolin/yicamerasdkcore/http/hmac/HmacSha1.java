/*
 * Computes a keyed HMAC-SHA1 over the UTF-8 bytes of the data and returns it as 40 lower-case hex
 * characters.
 */
package com.syvolin.yicamerasdkcore.http.hmac;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: HMAC-SHA1 of the data with the user's secret, as lower-case hex.
 */
public class HmacSha1 {

    public static String EnResult(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Masking gives 0 to 255, so byte -1 prints "ff"; %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1", e);
        }
    }
}
