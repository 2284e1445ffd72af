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
import java.util.TreeMap;

public class SimulatedCamera {
    private static final Map<String, SimulatedCamera> cameras = new HashMap<>();
    private static boolean loaded;

    public final String uid;
    public String password;
    public String firmwareVersion;
    public String previousFirmwareVersion;
    public boolean online = true;
    public long lastOnlineTime;
    /** The Wi-Fi the camera joined when paired. */
    public String wifiName;
    /** Named settings (ints), e.g. the fields of the device-info answer; commands read and set them. */
    public final Map<String, Integer> settings = new HashMap<>();
    /** Named flag arrays, e.g. the doorbell's PIR areas. */
    public final Map<String, boolean[]> flags = new HashMap<>();
    /** Pan/tilt: the position, the direction it turns (0 standing), whether it stands at a preset. */
    public int pan;
    public int tilt;
    public int panDirection;
    public boolean atPreset;
    /** The pan/tilt presets saved on the camera: index (1 to 8) to position {pan, tilt}. */
    public final TreeMap<Integer, int[]> presets = new TreeMap<>();
    public static final int MAX_PRESETS = 8;
    /** Where the video comes from: 0 live, else the SD card's recording from that time (seconds). */
    public long playbackTime;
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

    /**
     * The camera reads the app's pairing QR code (JSON: s network, p password, b bind code), joins
     * that network (online from then on) and reports the bind code to the cloud at cloudUrl (POST
     * v1/bind/device), which binds it to the user who asked for the code. Returns the cloud's HTTP status.
     */
    public int scanPairingCode(String qrText, String cloudUrl) throws java.io.IOException {
        JsonObject code = JsonParser.parseString(qrText).getAsJsonObject();
        wifiName = code.get("s").getAsString();
        online = true;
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

    /** One step of the pan/tilt in a PanDirection code's direction; it turns until stopped. */
    public synchronized void turn(int directionCode) {
        panDirection = directionCode;
        atPreset = false;
        pan += directionCode == 1 ? -10 : directionCode == 2 ? 10 : 0;
        tilt += directionCode == 3 ? 10 : directionCode == 4 ? -10 : 0;
    }

    /**
     * What the camera sees, as ARGB pixels: sky over a lawn, the sun and a row of posts, seen from its
     * pan/tilt position, so that turning the camera moves the picture.
     */
    public synchronized int[] picture(int width, int height) {
        int[] pixels = new int[width * height];
        int horizon = height / 2 + tilt / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int worldX = x + pan / 2;
                int sunX = worldX - width / 2;
                int sunY = y - horizon + height / 4;
                int color = y < horizon ? 0xFF87CEEB : 0xFF3C9D3C;
                if (sunX * sunX + sunY * sunY < height * height / 36) {
                    color = 0xFFFFD21F;
                } else if (y >= horizon - height / 8 && Math.floorMod(worldX, 16) < 2) {
                    color = 0xFF8B5A2B;
                }
                pixels[y * width + x] = color;
            }
        }
        return pixels;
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
