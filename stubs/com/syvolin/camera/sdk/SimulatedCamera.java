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
    public String previousFirmwareVersion;
    public boolean online = true;
    public long lastOnlineTime;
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

    /** Fills every int (and byte) field of an answer structure from the setting of the same name. */
    public <T> T fill(T answer) {
        for (Field field : answer.getClass().getFields()) {
            if ((field.getType() == int.class || field.getType() == byte.class) && settings.containsKey(field.getName())) {
                try {
                    if (field.getType() == byte.class) {
                        field.setByte(answer, settings.get(field.getName()).byteValue());
                    } else {
                        field.setInt(answer, settings.get(field.getName()));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return answer;
    }
}
