/*
 * Stand-in for the Renlaro cloud and for the camera's soft-AP web server, each an HTTP server on
 * 127.0.0.1 (port 0). The cloud: environment sync, AWS IoT certificates for its users (issued on
 * first request), invite tokens, registration of a bound camera, the camera's avatar and about
 * info. The soft-AP: one camera in set-up mode that lists the networks it sees, takes an invite
 * token the cloud issued and the Wi-Fi to join; once joined it is bound at the cloud and shows up on
 * the simulated P2P network. Every request must carry the app's Authorization header.
 * start() also points the app at them (OkHttpRequests' URLs) and at the MQTT stand-in.
 */
package com.renlaro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.library.AESUtils;
import com.renlaro.library.OkHttpRequests;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.TUTKCamera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RenlaroCloud {
    /** The cloud the app's environment string "renlaro,prod" names. */
    public static final String CLOUD_NAME = "renlaro";
    public static final String APP_ENV = "prod";
    /** A user that holds a type-3 camera (thing DEMO-THING-3) and a type-1 camera. */
    public static final String DEMO_USER = "1001";
    private static RenlaroCloud instance;

    public final Set<String> users = ConcurrentHashMap.newKeySet();
    /** deviceId → the bound camera's about info (CameraBaseInfo fields) plus its image. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** inviteToken → {deviceId, imei} of a binding in progress */
    final Map<String, JsonObject> invites = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> certificates = new ConcurrentHashMap<>();
    /** The camera in set-up mode behind the soft-AP. */
    public final JsonObject apCamera = new JsonObject();
    private final JsonArray apNetworks = new JsonArray();
    private String cloudUrl;

    public static synchronized RenlaroCloud start() throws IOException {
        if (instance == null) {
            instance = new RenlaroCloud();
            instance.cloudUrl = instance.serve(instance::cloud);
            String ap = instance.serve(instance::softAp);
            OkHttpRequests.BASE_GET_URL = instance.cloudUrl + "/CloudBackend/app_env/synEnv";
            OkHttpRequests.DEVICE_URL_APSCAN = ap + "/cgi-bin/apscan";
            OkHttpRequests.DEVICE_URL_INVITE_TOKEN = ap + "/cgi-bin/device_invite_token";
            OkHttpRequests.DEVICE_URL_SET_WIFI = ap + "/cgi-bin/wifiset";
        }
        return instance;
    }

    /** The cloud, the soft-AP, the MQTT broker and the demo user's cameras, as the start and tests use them. */
    public static RenlaroCloud startAll() throws Exception {
        RenlaroCloud cloud = start();
        IotBroker.start();
        cloud.users.add(DEMO_USER);
        TUTKCamera.addCamera("DEMOUID00000001", "admin", "123456", null);
        TUTKCamera.addCamera("DEMOUID00000003", "admin", "123456", "DEMO-THING-3");
        cloud.devices.computeIfAbsent("dev-1", id -> device("DEMOSN0001", "DEMOUID00000001", "HomeNet"));
        return cloud;
    }

    private RenlaroCloud() {
        apCamera.addProperty("cameraUid", "NEWUID000000042");
        apCamera.addProperty("cameraSn", "RLSN000042");
        apNetworks.add(network("HomeNet", "WPA2", -48));
        apNetworks.add(network("Neighbour-5G", "WPA2", -71));
        apNetworks.add(network("Cafe Guest", "OPEN", -80));
    }

    private interface Route {
        JsonObject answer(String method, String path, Map<String, String> query, JsonObject body);
    }

    private String serve(Route route) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            JsonObject answer;
            try {
                if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    answer = fail("unauthorized");
                } else {
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    answer = route.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                            query(exchange), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                }
            } catch (RuntimeException e) {
                answer = fail("bad request: " + e.getMessage());
            }
            reply(exchange, answer);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "AES(renlaro + millis)@millis", as AddHeaderInterceptorV2 writes it. */
    static boolean authorized(String header) {
        if (header == null || header.indexOf('@') < 0) {
            return false;
        }
        String millis = header.substring(header.lastIndexOf('@') + 1);
        String token = header.substring(0, header.lastIndexOf('@'));
        return !token.isEmpty() && token.equals(AESUtils.encrypt("AES_KEY_16_CHARS", "renlaro" + millis));
    }

    private JsonObject cloud(String method, String path, Map<String, String> q, JsonObject body) {
        switch (path) {
            case "/CloudBackend/app_env/synEnv":
                if (!CLOUD_NAME.equals(str(body, "cloudName")) || !APP_ENV.equals(str(body, "appEnv"))) {
                    return fail("unknown environment");
                }
                JsonObject env = new JsonObject();
                env.addProperty("url", cloudUrl);
                return ok(env);
            case "/camera_cloud/get_iotc_info":
                String user = q.get("userId");
                if (user == null || !users.contains(user)) {
                    return fail("unknown user");
                }
                return ok(certificates.computeIfAbsent(user, RenlaroCloud::certificate));
            case "/camera_cloud/invite_token":
                if (str(body, "imei") == null || str(body, "timezone") == null) {
                    return fail("imei and timezone are required");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                JsonObject invite = new JsonObject();
                invite.addProperty("deviceId", "dev-" + (devices.size() + invites.size() + 1));
                invite.addProperty("imei", str(body, "imei"));
                invites.put(token, invite);
                StringBuilder sns = new StringBuilder();
                devices.values().forEach(d -> sns.append(sns.length() > 0 ? "," : "").append(str(d, "cameraSn")));
                JsonObject data = new JsonObject();
                data.addProperty("inviteToken", token);
                data.addProperty("deviceId", str(invite, "deviceId"));
                data.addProperty("cameraSn", sns.toString());
                return ok(data);
            case "/camera_cloud/get_latest_avatar":
            case "/camera_cloud/get_about_camera_info":
                JsonObject device = devices.get(String.valueOf(q.get("deviceId")));
                if (device == null) {
                    return fail("unknown device");
                }
                if (path.endsWith("avatar")) {
                    JsonObject avatar = new JsonObject();
                    avatar.addProperty("cameraImage", str(device, "cameraImage"));
                    return ok(avatar);
                }
                JsonObject about = device.deepCopy();
                about.remove("cameraImage");
                TUTKCamera.SimCamera cam = TUTKCamera.findCamera(str(device, "cameraUid"));
                about.addProperty("cameraOnline", cam != null && cam.awake);
                return ok(about);
            case "/camera_cloud/registration_result":
                String deviceId = q.get("deviceId");
                for (Map.Entry<String, JsonObject> e : invites.entrySet()) {
                    JsonObject in = e.getValue();
                    if (str(in, "deviceId").equals(deviceId) && str(in, "imei").equals(q.get("imei"))
                            && String.valueOf(q.get("cameraSn")).equals(str(in, "cameraSn")) && in.has("wifiSsid")) {
                        devices.put(deviceId, device(str(in, "cameraSn"), str(in, "cameraUid"), str(in, "wifiSsid")));
                        invites.remove(e.getKey());
                        JsonObject bound = new JsonObject();
                        bound.addProperty("deviceId", deviceId);
                        return ok(bound);
                    }
                }
                JsonObject notYet = fail("not registered");
                notYet.addProperty("data", "The camera has not registered yet");
                return notYet;
            default:
                return fail("no such path: " + path);
        }
    }

    private JsonObject softAp(String method, String path, Map<String, String> q, JsonObject body) {
        switch (path) {
            case "/cgi-bin/apscan":
                return ok(apNetworks);
            case "/cgi-bin/device_invite_token":
                JsonObject invite = invites.get(String.valueOf(str(body, "inviteToken")));
                if (invite == null) {
                    return fail("invalid invite token");
                }
                apCamera.addProperty("inviteToken", str(body, "inviteToken"));
                invite.addProperty("cameraSn", str(apCamera, "cameraSn"));
                invite.addProperty("cameraUid", str(apCamera, "cameraUid"));
                JsonObject data = new JsonObject();
                data.addProperty("cameraUid", str(apCamera, "cameraUid"));
                data.addProperty("cameraSn", str(apCamera, "cameraSn"));
                return ok(data);
            case "/cgi-bin/wifiset":
                String ssid = str(body, "ssid");
                boolean seen = false;
                for (JsonElement n : apNetworks) {
                    seen |= n.getAsJsonObject().get("ssid").getAsString().equals(ssid);
                }
                String password = str(body, "password");
                if (!seen || !("dhcp".equals(str(body, "proto")) || "static".equals(str(body, "proto")))) {
                    return fail("unknown network or protocol");
                }
                if (password == null || password.length() < 8) {
                    return fail("wrong Wi-Fi password");
                }
                JsonObject bound = invites.get(String.valueOf(str(apCamera, "inviteToken")));
                if (bound == null) {
                    return fail("no invite token");
                }
                bound.addProperty("wifiSsid", ssid);
                TUTKCamera.addCamera(str(apCamera, "cameraUid"), "admin", "123456", null);
                return ok(new JsonObject());
            default:
                return fail("no such path: " + path);
        }
    }

    private static JsonObject device(String sn, String uid, String ssid) {
        JsonObject d = new JsonObject();
        d.addProperty("cameraSn", sn);
        d.addProperty("cameraUid", uid);
        d.addProperty("fwVersion", "V105");
        d.addProperty("wifiSsid", ssid);
        d.addProperty("wifiLinkQuality", 80);
        d.addProperty("wifiSignalLevel", -48);
        d.addProperty("batteryLevel", 100);
        d.addProperty("cameraImage", "avatar-" + sn + ".jpg");
        return d;
    }

    private static JsonObject certificate(String user) {
        try {
            File store = Certificates.create("user-" + user);
            KeyStore ks = Certificates.load(store);
            JsonObject c = new JsonObject();
            c.addProperty("certificateId", "cert" + user + Long.toHexString(System.nanoTime()));
            c.addProperty("certificatePem", Certificates.issue(store, IotBroker.start().store));
            c.addProperty("privateKey", Certificates.privateKeyPem(ks));
            c.addProperty("endpoint", "renlaro-standin.iot.us-east-1.amazonaws.com");
            c.addProperty("region", "us-east-1");
            return c;
        } catch (Exception e) {
            throw new IllegalStateException("certificate: " + e.getMessage());
        }
    }

    private static JsonObject network(String ssid, String security, int signal) {
        JsonObject n = new JsonObject();
        n.addProperty("ssid", ssid);
        n.addProperty("security", security);
        n.addProperty("signal", signal);
        return n;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String error) {
        JsonObject r = new JsonObject();
        r.addProperty("result", false);
        r.addProperty("error", error);
        return r;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new ConcurrentHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
