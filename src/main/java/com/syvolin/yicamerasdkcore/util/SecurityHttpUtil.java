package com.syvolin.yicamerasdkcore.util;

import android.util.Pair;

/**
 * Encrypted media addresses: "shttp://host/path#password" stands for the encrypted file at
 * "http://host/path" and the password that opens it.
 */
public class SecurityHttpUtil {
    public static final String SCHEME = "shttp://";

    public static Pair<String, String> parseSUrl(String surl) {
        String rest = surl.substring(SCHEME.length());
        int hash = rest.lastIndexOf('#');
        String url = "http://" + (hash < 0 ? rest : rest.substring(0, hash));
        return new Pair<>(url, hash < 0 ? "" : rest.substring(hash + 1));
    }
}
