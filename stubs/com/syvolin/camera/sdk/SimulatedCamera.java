/*
 * Part of the stand-in for the camera P2P SDK: the cameras themselves, simulated. Each camera keeps
 * its own state (password, firmware, online status, the settings that commands read and set),
 * seeded from cameras.json beside this file, and answers the commands that AntsCamera sends it.
 */
package com.syvolin.camera.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SimulatedCamera {
    private static final Map<String, SimulatedCamera> cameras = new HashMap<>();
    private static boolean loaded;

    public final String uid;
    public String password;
    public String firmwareVersion;
    public boolean online = true;
    public long lastOnlineTime;
    /** The Wi-Fi the camera joined when paired. */
    public String wifiName;
    /** Named settings (ints), e.g. the fields of the device-info answer; commands read and set them. */
    public final Map<String, Integer> settings = new HashMap<>();
    /** Named flag arrays, e.g. the doorbell's PIR areas. */
    public final Map<String, boolean[]> flags = new HashMap<>();

    public SimulatedCamera(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    /** The camera with this uid, or null when no such camera exists. */
    public static synchronized SimulatedCamera find(String uid) {
        load();
        return uid == null ? null : cameras.get(uid);
    }

    public static synchronized void put(SimulatedCamera camera) {
        load();
        cameras.put(camera.uid, camera);
    }

    /**
     * The camera reads the app's pairing QR code (JSON: s network, p password, b bind code), joins
     * that network and reports the bind code to the cloud at cloudUrl (POST v1/bind/device), which
     * binds it to the user who asked for the code. Returns the cloud's HTTP status.
     */
    public int scanPairingCode(String qrText, String cloudUrl) throws java.io.IOException {
        JsonObject code = JsonParser.parseString(qrText).getAsJsonObject();
        wifiName = code.get("s").getAsString();
        JsonObject body = new JsonObject();
        body.add("bindCode", code.get("b"));
        body.addProperty("uid", uid);
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(cloudUrl + "/v1/bind/device").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return http.getResponseCode();
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try (Reader reader = new InputStreamReader(SimulatedCamera.class.getResourceAsStream("cameras.json"), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                SimulatedCamera camera = new SimulatedCamera(o.get("uid").getAsString(), o.get("password").getAsString());
                camera.firmwareVersion = o.get("firmwareVersion").getAsString();
                camera.online = !o.has("online") || o.get("online").getAsBoolean();
                if (o.has("settings")) {
                    for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("settings").entrySet()) {
                        camera.settings.put(e.getKey(), e.getValue().getAsInt());
                    }
                }
                if (o.has("flags")) {
                    for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("flags").entrySet()) {
                        boolean[] values = new boolean[e.getValue().getAsJsonArray().size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = e.getValue().getAsJsonArray().get(i).getAsBoolean();
                        }
                        camera.flags.put(e.getKey(), values);
                    }
                }
                cameras.put(camera.uid, camera);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cameras.json", e);
        }
    }

    public int setting(String name, int def) {
        Integer value = settings.get(name);
        return value == null ? def : value;
    }

    /** Fills every int field of an answer structure from the setting of the same name. */
    public <T> T fill(T answer) {
        for (Field field : answer.getClass().getFields()) {
            if (field.getType() == int.class && settings.containsKey(field.getName())) {
                try {
                    field.setInt(answer, settings.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return answer;
    }
}
