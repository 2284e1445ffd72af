/*
 * Base for signed request bodies: app identity set once through setParam is copied into each new
 * instance, and subclasses add @Expose fields. generateSign turns every exposed non-null field
 * into a key-sorted query string and stores its HMAC-SHA1 in sign, so all fields must be set
 * before calling it.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.yicamerasdkcore.http.hmac.HmacSha1;

import java.util.TreeMap;

public class PostBody {
    private static String APPID;
    private static String APPPACKAGE;
    private static String APPSIGN;
    private static String OPENID;
    private static final String TAG = "PostBody";
    static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    @Expose
    String appId = APPID;
    @Expose
    String appPackage = APPPACKAGE;
    @Expose
    String appSign = APPSIGN;
    @Expose
    String appType = "1";
    @Expose
    String openId = OPENID;
    @Expose
    String sign;

    // The first argument is not used.
    public static void setParam(String reserved, String appId, String openId, String appPackage, String appSign) {
        APPID = appId;
        OPENID = openId;
        APPPACKAGE = appPackage;
        APPSIGN = appSign;
    }

    public void generateSign(String key) {
        // Serializing with the runtime class includes subclass fields, and sign is removed so an
        // earlier signature never feeds the new one.
        JsonObject asJsonObject = gson.toJsonTree(this, getClass()).getAsJsonObject();
        TreeMap<String, String> treeMap = new TreeMap<>();
        asJsonObject.remove("sign");
        for (String name : asJsonObject.keySet()) {
            JsonElement jsonElement = asJsonObject.get(name);
            if (!(jsonElement instanceof JsonNull)) {
                // Arrays and objects go in as JSON text and primitives as their plain string, so
                // the number 1 becomes "1"; JSON nulls are skipped.
                if (jsonElement instanceof JsonArray) {
                    treeMap.put(name, jsonElement.toString());
                } else if (jsonElement instanceof JsonObject) {
                    treeMap.put(name, jsonElement.toString());
                } else {
                    treeMap.put(name, jsonElement.getAsString());
                }
            }
        }
        this.sign = getHmac(treeMap, key);
    }

    public static String getHmac(TreeMap<String, String> treeMap, String key) {
        // Pairs join in TreeMap key order as name=value without encoding, then the leading & is
        // cut: {a:1, b:2} gives "&a=1&b=2", then "a=1&b=2". A null or empty map hashes the empty
        // string.
        String query = "";
        if (treeMap != null) {
            for (String name : treeMap.keySet()) {
                query = query + "&" + name + "=" + treeMap.get(name);
            }
        }
        if (query.length() > 0) {
            query = query.substring(1);
        }
        return HmacSha1.EnResult(query, key);
    }

    public String toString() {
        return "PostBody{appId='" + this.appId + "', openId='" + this.openId + "', appType='" + this.appType + "', appPackage='" + this.appPackage + "', sign='" + this.sign + "'}";
    }
}
