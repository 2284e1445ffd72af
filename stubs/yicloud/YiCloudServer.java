/*
 * Stand-in for the camera cloud (the REST API behind YiCameraSdk.URL), which can't be had: an HTTP
 * server on loopback that answers the app's calls from its own data (cloud.json beside this file):
 * users and their tokens, their devices (passwords kept AES-encrypted with the device key, TNP
 * data, settings, alert push settings; a device the cloud forbids has the password
 * "000000000000000"), bind codes (a camera that reports one joins that user), firmware, the model
 * abilities, alerts (and their pictures and clips under /media, encrypted), cloud videos (their
 * clips under /media, as the player plays them) and images. Sign-in is checked against the users it holds, signed bodies against the user's token.
 * Subscriptions and orders answer unpaid. Tests and the start point the app at it through
 * YiCameraSdk.RELEASE_URL and URL.
 */
package yicloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvolin.yicamerasdkcore.util.AESEnc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YiCloudServer {
    public static final int OK = 20000;
    public static final int BAD_REQUEST = 40000;
    public static final int UNAUTHORIZED = 40100;
    public static final int NO_SUBSCRIPTION = 40200;
    public static final int BAD_SIGN = 40300;
    public static final int WRONG_PINCODE = 40302;
    public static final int NO_DEVICE = 40400;
    public static final int NO_ORDER = 40401;
    public static final int UNABLE_BIND = 40901;

    private static YiCloudServer running;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> bindCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A refusal: the answer's code and message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private YiCloudServer() throws IOException {
        try (Reader reader = new InputStreamReader(YiCloudServer.class.getResourceAsStream("cloud.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // alerts given as "minutesAgo" happened that long before the start
        for (JsonElement alert : data.getAsJsonArray("alerts")) {
            if (alert.getAsJsonObject().has("minutesAgo")) {
                alert.getAsJsonObject().addProperty("time", System.currentTimeMillis() - alert.getAsJsonObject().get("minutesAgo").getAsLong() * 60000);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "yicloud");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.createContext("/media/", this::media);
        http.start();
    }

    /** Starts the server with its data as given (a new one each time). */
    public static synchronized YiCloudServer start() throws IOException {
        if (running != null) {
            running.http.stop(0);
        }
        running = new YiCloudServer();
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized JsonObject device(String uid) {
        for (JsonElement device : data.getAsJsonArray("devices")) {
            if (uid.equals(str(device.getAsJsonObject(), "uid"))) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = null;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                // a form (not a signed body): its fields are read as the query's
                query.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement parsed = JsonParser.parseReader(reader);
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                }
            }
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JsonElement result;
            synchronized (this) {
                result = route(route, query, body, user(exchange));
            }
            answer.addProperty("code", OK);
            answer.addProperty("msg", "ok");
            answer.add("data", result);
        } catch (Refusal refusal) {
            answer.addProperty("code", refusal.code);
            answer.addProperty("msg", refusal.getMessage());
            if (exchange.getRequestURI().getPath().endsWith("/users/verify")) {
                answer.addProperty("data", false);
            }
        } catch (RuntimeException malformed) {
            answer.addProperty("code", BAD_REQUEST);
            answer.addProperty("msg", String.valueOf(malformed));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject user(HttpExchange exchange) {
        String openId = exchange.getRequestHeaders().getFirst("X-Yi-OpenId");
        String token = exchange.getRequestHeaders().getFirst("X-Yi-Token");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "openId").equals(openId) && user.getAsJsonArray("tokens").contains(new JsonPrimitive(String.valueOf(token)))) {
                return user;
            }
        }
        return null;
    }

    private JsonElement route(String route, Map<String, String> q, JsonObject body, JsonObject user) {
        if (route.equals("GET /v1/users/openid")) {
            for (JsonElement element : data.getAsJsonArray("users")) {
                if (element.getAsJsonObject().getAsJsonArray("tokens").contains(new JsonPrimitive(q.getOrDefault("token", "")))) {
                    JsonObject info = new JsonObject();
                    info.add("openId", element.getAsJsonObject().get("openId"));
                    return info;
                }
            }
            throw new Refusal(UNAUTHORIZED, "unknown token");
        }
        if (route.equals("POST /v1/bind/device")) {
            // the camera (no user) reports the bind code it read: it joins the user who asked for the code
            JsonObject bind = bindCodes.get(str(body, "bindCode"));
            JsonObject device = device(str(body, "uid"));
            if (bind == null || device == null) {
                throw new Refusal(NO_DEVICE, "unknown bind code or device");
            }
            if (device.get("owner").isJsonPrimitive() && !device.get("owner").equals(bind.get("openId"))) {
                throw new Refusal(UNABLE_BIND, "the camera is bound to another account");
            }
            bind.addProperty("state", 1);
            bind.add("uid", device.get("uid"));
            device.add("owner", bind.get("openId"));
            return new JsonObject();
        }
        if (user == null) {
            throw new Refusal(UNAUTHORIZED, "unknown user or token");
        }
        if (body != null && !route.equals("POST /v1/users/token")) {
            checkSign(body, user);
        }
        switch (route) {
            case "GET /v1/users/verify":
                return user.get("verified");
            case "POST /v1/users/token": {
                String token = "tk-" + Long.toHexString(random.nextLong());
                user.getAsJsonArray("tokens").add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                return answer;
            }
            case "GET /v1/devices":
                return deviceList(user);
            case "DELETE /v1/devices":
                own(user, q.get("uid")).add("owner", JsonNull.INSTANCE);
                return new JsonObject();
            case "GET /v4/tnp/device_info":
            case "GET /v1/devices/tnp": {
                JsonObject device = own(user, q.get("uid"));
                JsonObject tnp = new JsonObject();
                tnp.add("did", device.get("uid"));
                tnp.add("initString", device.get("initString"));
                tnp.add("license", device.get("license"));
                return tnp;
            }
            case "GET /v1/devices/params": {
                JsonObject params = new JsonObject();
                for (String uid : q.getOrDefault("uids", "").split(",")) {
                    JsonObject device = device(uid);
                    if (device != null && user.get("openId").equals(device.get("owner"))) {
                        JsonObject one = new JsonObject();
                        one.add("did", device.get("did"));
                        one.add("timezone", device.get("timezone"));
                        one.add("language", device.get("language"));
                        one.add("appParam", device.get("appParam"));
                        params.add(uid, one);
                    }
                }
                return params;
            }
            case "POST /v1/devices/params": {
                JsonObject device = own(user, str(body, "uid"));
                device.add("timezone", body.get("timezone"));
                device.add("language", body.get("language"));
                device.add("appParam", JsonParser.parseString(str(body, "appParam")));
                return new JsonObject();
            }
            case "POST /v5/deviceshare/record": {
                // a visit to the device: kept on it, their count answered
                JsonObject device = own(user, q.get("uid"));
                if (!device.has("visits")) {
                    device.add("visits", new JsonArray());
                }
                JsonObject visit = new JsonObject();
                visit.addProperty("time", q.getOrDefault("time", ""));
                device.getAsJsonArray("visits").add(visit);
                JsonObject visits = new JsonObject();
                visits.addProperty("visits", device.getAsJsonArray("visits").size());
                return visits;
            }
            case "POST /v1/devices/edit":
                own(user, str(body, "uid")).add("name", body.get("name"));
                return new JsonObject();
            case "GET /v1/devices/push": {
                JsonObject device = own(user, q.get("uid"));
                // alerts never set: off
                JsonObject push = device.has("push") ? device.getAsJsonObject("push").deepCopy() : JsonParser.parseString(
                        "{\"pushFlag\": 0, \"videoFlag\": 0, \"audioFlag\": 0, \"uploadFlag\": 0, \"interval\": 0, \"startTime\": \"\", \"endTime\": \"\", \"timePeriods\": \"\"}").getAsJsonObject();
                push.addProperty("uid", q.get("uid"));
                return push;
            }
            case "POST /v1/devices/push": {
                JsonObject push = body.deepCopy();
                for (String key : new String[]{"uid", "sign", "appId", "appPackage", "appSign", "appType", "openId"}) {
                    push.remove(key);
                }
                own(user, str(body, "uid")).add("push", push);
                return new JsonObject();
            }
            case "GET /v1/devices/pincode/check": {
                JsonObject match = new JsonObject();
                match.addProperty("match", str(own(user, q.get("uid")), "pincode").equals(q.getOrDefault("pincode", "")));
                return match;
            }
            case "POST /v1/devices/pincode": {
                JsonObject device = own(user, str(body, "uid"));
                if (!str(device, "pincode").equals(String.valueOf(str(body, "oldPincode")))) {
                    throw new Refusal(WRONG_PINCODE, "wrong pincode");
                }
                device.add("pincode", body.get("newPincode"));
                return new JsonObject();
            }
            case "GET /v4/devices/sharepassword":
            case "GET /v1/devices/password": {
                JsonObject device = own(user, q.get("uid"));
                String pincode = str(device, "pincode");
                if (!pincode.isEmpty() && !pincode.equals(q.getOrDefault("pincode", ""))) {
                    throw new Refusal(WRONG_PINCODE, "wrong pincode");
                }
                JsonObject password = new JsonObject();
                password.addProperty("password", encryptPassword(str(device, "uid"), str(device, "password")));
                return password;
            }
            case "GET /vmanager/upgrade":
            case "GET /v1/firmware":
                return firmware(own(user, q.get("uid")), q.getOrDefault("version", ""));
            case "GET /v1/abilities": {
                JsonArray list = new JsonArray();
                for (String model : q.getOrDefault("models", "").split(",")) {
                    if (data.getAsJsonObject("abilities").has(model)) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("model", model);
                        bean.addProperty("serverModel", model);
                        bean.add("abilities", data.getAsJsonObject("abilities").get(model));
                        bean.addProperty("premiumAbilities", "");
                        list.add(bean);
                    }
                }
                return list;
            }
            case "GET /v1/bind/code":
                return bindCode(user, q.getOrDefault("did", ""));
            case "GET /v1/bind/check": {
                JsonObject bind = bindCodes.get(q.getOrDefault("bindCode", ""));
                if (bind == null || !bind.get("openId").equals(user.get("openId"))) {
                    throw new Refusal(NO_DEVICE, "unknown bind code");
                }
                JsonObject state = new JsonObject();
                state.add("state", bind.get("state"));
                state.add("uid", bind.get("uid"));
                state.addProperty("loopTime", 3);
                return state;
            }
            case "GET /v1/alerts":
                return alerts(user, Long.parseLong(q.get("from")), Long.parseLong(q.get("to")), Integer.parseInt(q.get("limit")));
            case "GET /v1/cloud/status":
                own(user, q.get("uid"));
                return unpaidStatus();
            case "POST /v1/cloud/switch":
                own(user, str(body, "uid"));
                if (body.get("cssFlag").getAsInt() == 1) {
                    throw new Refusal(NO_SUBSCRIPTION, "no cloud subscription");
                }
                return unpaidStatus();
            case "GET /v1/cloud/videos": {
                JsonObject videos = new JsonObject();
                videos.add("videos", inRange("cloudVideos", own(user, q.get("uid")), "start", q));
                return videos;
            }
            case "DELETE /v1/cloud/videos": {
                JsonArray videos = inRange("cloudVideos", own(user, q.get("uid")), "start", q);
                for (JsonElement video : videos) {
                    data.getAsJsonArray("cloudVideos").remove(video);
                }
                return new JsonPrimitive(String.valueOf(videos.size()));
            }
            case "GET /v1/cloud/days":
                return days(inRange("cloudVideos", own(user, q.get("uid")), "start", q));
            case "GET /v1/cloud/images": {
                JsonObject images = new JsonObject();
                images.add("images", inRange("cloudImages", own(user, q.get("uid")), "createTime", q));
                images.addProperty("iv", "");
                images.addProperty("method", "AES");
                return images;
            }
            case "POST /v1/orders/cancel":
            case "POST /v1/orders/renew":
            case "POST /v1/orders/upgrade":
            case "GET /v1/demo/orders/cancel":
            case "GET /v1/demo/orders/renew":
            case "GET /v1/demo/orders/upgrade":
                throw new Refusal(NO_ORDER, "no such order");
            default:
                throw new Refusal(BAD_REQUEST, "no such call: " + route);
        }
    }

    private JsonObject own(JsonObject user, String uid) {
        JsonObject device = uid == null ? null : device(uid);
        if (device == null || !user.get("openId").equals(device.get("owner"))) {
            throw new Refusal(NO_DEVICE, "no such device");
        }
        return device;
    }

    private JsonArray deviceList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            if (user.get("openId").equals(device.get("owner"))) {
                JsonObject camera = new JsonObject();
                for (String key : new String[]{"uid", "did", "model", "name", "message", "state", "ipcParam", "appParam", "alertCycle"}) {
                    camera.add(key, device.get(key));
                }
                camera.addProperty("password", encryptPassword(str(device, "uid"), str(device, "password")));
                camera.addProperty("hasPincode", !str(device, "pincode").isEmpty());
                list.add(camera);
            }
        }
        return list;
    }

    private JsonObject firmware(JsonObject device, String version) {
        JsonObject latest = data.getAsJsonObject("firmware").getAsJsonObject(str(device, "model"));
        JsonObject info = new JsonObject();
        boolean newer = latest != null && compareVersions(str(latest, "version"), version) > 0;
        info.addProperty("needUpdate", newer);
        info.addProperty("forceUpdate", newer && latest.get("forceUpdate").getAsBoolean());
        info.addProperty("version", newer ? str(latest, "version") : version);
        if (newer) {
            info.addProperty("downloadPath", url() + str(latest, "downloadPath").substring(1));
            info.add("md5Code", latest.get("md5Code"));
            info.add("message", latest.get("message"));
        }
        return info;
    }

    /** Compares dotted version numbers ("9.0.36.02_202301"); the build date after '_' doesn't count. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("_")[0].split("\\.");
        String[] y = b.split("_")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int r = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != r) {
                return Integer.compare(p, r);
            }
        }
        return 0;
    }

    private JsonObject bindCode(JsonObject user, String did) {
        for (JsonElement element : data.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            if (did.equals(str(device, "did")) && device.get("owner").isJsonPrimitive() && !user.get("openId").equals(device.get("owner"))) {
                throw new Refusal(UNABLE_BIND, "the camera is bound to another account");
            }
        }
        String code = String.format("%08d", random.nextInt(100000000));
        JsonObject bind = new JsonObject();
        bind.add("openId", user.get("openId"));
        bind.addProperty("did", did);
        bind.addProperty("state", 0);
        bind.add("uid", JsonNull.INSTANCE);
        bindCodes.put(code, bind);
        JsonObject answer = new JsonObject();
        answer.addProperty("bindCode", code);
        return answer;
    }

    private JsonArray alerts(JsonObject user, long from, long to, int limit) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("alerts")) {
            JsonObject alert = element.getAsJsonObject();
            JsonObject device = device(str(alert, "uid"));
            long time = alert.get("time").getAsLong();
            if (device != null && user.get("openId").equals(device.get("owner")) && time >= from && time <= to && list.size() < limit) {
                JsonObject copy = alert.deepCopy();
                for (String media : new String[]{"pic_urls", "video_urls"}) {
                    // an alert without a clip has no address of it
                    copy.addProperty(media, str(alert, media).isEmpty() ? "" : url() + str(alert, media).substring(1));
                }
                list.add(copy);
            }
        }
        return list;
    }

    /**
     * An alert's picture or clip, encrypted as the cloud keeps them: AES with the MD5 of its password;
     * a cloud video's clip as it is, the way the player streams it.
     */
    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = null;
        synchronized (this) {
            JsonObject media = data.getAsJsonObject("media");
            String name = path.substring("/media/".length());
            for (JsonElement element : data.getAsJsonArray("alerts")) {
                JsonObject alert = element.getAsJsonObject();
                String password = path.equals(str(alert, "pic_urls")) ? str(alert, "pic_pwd")
                        : path.equals(str(alert, "video_urls")) ? str(alert, "video_pwd") : null;
                if (password != null && media.has(name)) {
                    try {
                        bytes = new AESEnc(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))
                                .encrypt(Base64.getDecoder().decode(str(media, name)));
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            }
            for (JsonElement video : data.getAsJsonArray("cloudVideos")) {
                if (path.equals(str(video.getAsJsonObject(), "url")) && media.has(name)) {
                    bytes = Base64.getDecoder().decode(str(media, name));
                }
            }
        }
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private JsonArray inRange(String table, JsonObject device, String timeKey, Map<String, String> q) {
        long from = Long.parseLong(q.getOrDefault("from", "0"));
        long to = Long.parseLong(q.getOrDefault("to", String.valueOf(Long.MAX_VALUE)));
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(table)) {
            JsonObject item = element.getAsJsonObject();
            long time = item.get(timeKey).getAsLong();
            if (item.get("uid").equals(device.get("uid")) && time >= from && time <= to) {
                list.add(item);
            }
        }
        return list;
    }

    /** Cloud video counts per UTC day: start and end of the day (s), count and total length. */
    private JsonArray days(JsonArray videos) {
        TreeMap<Long, JsonObject> days = new TreeMap<>();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            long start = video.get("start").getAsLong();
            long day = start - Math.floorMod(start, 86400L);
            JsonObject d = days.computeIfAbsent(day, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("start", k);
                o.addProperty("end", k + 86399);
                o.addProperty("ts", k);
                o.addProperty("cnt", 0);
                o.addProperty("duration", 0.0);
                return o;
            });
            d.addProperty("cnt", d.get("cnt").getAsInt() + 1);
            d.addProperty("duration", d.get("duration").getAsDouble() + video.get("end").getAsLong() - start);
        }
        JsonArray list = new JsonArray();
        days.values().forEach(list::add);
        return list;
    }

    private static JsonObject unpaidStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("showPremiumFlag", 1);
        status.addProperty("upgradeStatus", 0);
        status.addProperty("orderCode", "");
        status.addProperty("packageName", "");
        status.addProperty("subType", 0);
        status.addProperty("isUploadFlag", 0);
        status.addProperty("startTime", 0);
        status.addProperty("endTime", 0);
        status.addProperty("nextTime", 0);
        return status;
    }

    /** A signed body: HMAC-SHA1 (hex) of its other fields, sorted, as name=value&..., with the user's token. */
    private static void checkSign(JsonObject body, JsonObject user) {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isJsonNull()) {
                fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        if (!user.get("openId").equals(body.get("openId"))) {
            throw new Refusal(BAD_SIGN, "signed for another user");
        }
        for (JsonElement token : user.getAsJsonArray("tokens")) {
            if (hmacSha1Hex(text.toString(), token.getAsString()).equals(str(body, "sign"))) {
                return;
            }
        }
        throw new Refusal(BAD_SIGN, "bad signature");
    }

    static String hmacSha1Hex(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device password as the cloud hands it out: AES-128/ECB of it with the uid's first 16 chars, in hex. */
    public static String encryptPassword(String uid, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(uid.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return hex(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
