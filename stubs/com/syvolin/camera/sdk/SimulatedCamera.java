/*
 * Part of the stand-in for the camera P2P SDK: the cameras themselves, simulated. Each camera keeps
 * its own state (password, firmware, online status, the settings that commands read and set),
 * seeded from cameras.json beside this file, and answers the commands that AntsCamera sends it.
 */
package com.syvolin.camera.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tnp.AVIOCTRLDEFs;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatedCamera {
    private static final Map<String, SimulatedCamera> cameras = new HashMap<>();
    private static boolean loaded;

    public final String uid;
    public String password;
    public String firmwareVersion;
    public boolean online = true;
    public long lastOnlineTime;
    /** Named settings (ints), e.g. the fields of the device-info answer; commands read and set them. */
    public final Map<String, Integer> settings = new HashMap<>();
    /** Named flag arrays, e.g. the doorbell's PIR areas. */
    public final Map<String, boolean[]> flags = new HashMap<>();
    /** Talk: the app speaks (its voice plays on the camera) and listens (the camera sends its sound). */
    public boolean speaking;
    public boolean listening;
    public int speakStarts;
    public int speakStops;
    /** The doorbell's voice messages (quick replies), and the ids of those it played, in order. */
    public final List<AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage> voices = new ArrayList<>();
    public final List<String> played = new ArrayList<>();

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
                if (o.has("voices")) {
                    for (JsonElement e : o.getAsJsonArray("voices")) {
                        camera.voices.add(new Gson().fromJson(e, AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage.class));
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

    /** One frame of the live picture, I420 (Y, U, V planes): a picture whose brightness runs with the clock. */
    public byte[] videoFrame(int width, int height, long time) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            frame[i] = (byte) ((i % width) * 128 / width + time / 40 % 128);
        }
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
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
