/*
 * Every request under /rest/ reaches one handler, which answers login before any session check.
 * Every other route first maps the JSESSIONID cookie to an account through the sessions filled by
 * signIn, and the archive routes then check that the id belongs to that account. Users, sessions
 * and archives sit in concurrent maps shared by the server's handler threads, so a delete hides
 * the recording from all later lists and fetches. Any exception in a route becomes a 500 carrying
 * its text.
 */
package securenet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the SecureNet REST API, over HTTPS on loopback with a certificate it makes at start (which
 * this process then trusts). Users sign in for a JSESSIONID cookie (POST /rest/api/v2.0/login, form
 * user and password); with it, an account lists its cameras' event recordings
 * (GET /rest/api/v2.0/cp/videoArchives), fetches one's video (GET /rest/api/v2.1/cp/videoArchive/ID/file)
 * and deletes one (DELETE /rest/api/v2.0/cp/videoArchive/ID). It holds the user demo (password demo123,
 * account 1001, cameras 42 and 43) and a few recordings of the last days for each camera.
 */
public class SecureNetServer {

    private static final Pattern FILE = Pattern.compile("/rest/api/v2\\.1/cp/videoArchive/(\\d+)/file");
    private static final Pattern ARCHIVE = Pattern.compile("/rest/api/v2\\.0/cp/videoArchive/(\\d+)");

    private final HttpsServer server;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Archive> archives = new ConcurrentHashMap<>();

    static class Archive {
        final int id;
        final int accountId;
        final int accountDvrId;
        final long date;
        final String type;
        final byte[] video;

        Archive(int id, int accountId, int accountDvrId, long date, String type) {
            this.id = id;
            this.accountId = accountId;
            this.accountDvrId = accountDvrId;
            this.date = date;
            this.type = type;
            // The video is random bytes seeded by the id, 20000 + 7·id long (23507 for id 501) and
            // the same on every start, yet it is served as video/mp4 and is no playable file.
            video = new byte[20000 + id * 7];
            new java.util.Random(id).nextBytes(video);
        }
    }

    private SecureNetServer(int port) throws Exception {
        users.put("demo", new String[]{"demo123", "1001"});
        long now = System.currentTimeMillis();
        long[] ago = {20 * 60000L, 3 * 3600000L, 26 * 3600000L, 50 * 3600000L};
        int id = 501;
        for (int camera : new int[]{42, 43}) {
            for (long back : ago) {
                // Each date lies back from now by the offset plus one minute per camera number, so
                // id 501 is 20 + 42 = 62 minutes old. Ids 501 to 504 belong to camera 42 and 505
                // to 508 to camera 43; even ids are motion, odd ones sound.
                archives.put(id, new Archive(id, 1001, camera, now - back - camera * 60000L, id % 2 == 0 ? "motion" : "sound"));
                id++;
            }
        }
        SSLContext ssl = selfSigned();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/rest/", this::handle);
        server.start();
    }

    public static SecureNetServer start(int port) throws Exception {
        return new SecureNetServer(port);
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A key pair and certificate for 127.0.0.1 made with the JDK's keytool; this process trusts it from now on. */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("securenet", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "securenet".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "securenet", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /** Signs a user in; returns the session id, or null when the user or password is wrong. */
    public String signIn(String user, String password) {
        String[] held = users.get(user);
        if (held == null || !held[0].equals(password)) {
            return null;
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(session, Integer.parseInt(held[1]));
        return session;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/rest/api/v2.0/login")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String session = signIn(form.get("user"), form.get("password"));
                if (session == null) {
                    send(exchange, 401, "text/plain", "wrong user or password".getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Secure");
                    send(exchange, 200, "text/plain", new byte[0]);
                }
                return;
            }
            Integer account = account(exchange);
            if (account == null) {
                send(exchange, 401, "text/plain", "not signed in".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher file = FILE.matcher(path);
            Matcher one = ARCHIVE.matcher(path);
            if (method.equals("GET") && path.equals("/rest/api/v2.0/cp/videoArchives")) {
                send(exchange, 200, "application/json", list(account).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && file.matches()) {
                Archive archive = owned(account, file.group(1));
                if (archive == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "video/mp4", archive.video);
                }
            } else if (method.equals("DELETE") && one.matches()) {
                Archive archive = owned(account, one.group(1));
                if (archive == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    archives.remove(archive.id);
                    send(exchange, 200, "application/json", "{\"result\":true}".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String list(int account) throws Exception {
        List<Archive> own = new ArrayList<>();
        for (Archive archive : archives.values()) {
            if (archive.accountId == account) {
                own.add(archive);
            }
        }
        own.sort((a, b) -> Long.compare(a.date, b.date));
        JSONArray result = new JSONArray();
        for (Archive archive : own) {
            result.put(new JSONObject().put("id", archive.id).put("accountId", archive.accountId)
                    .put("accountDvrId", archive.accountDvrId).put("date", archive.date).put("type", archive.type)
                    .put("description", archive.type + " event").put("verbalDescription", "Camera " + archive.accountDvrId + " saw " + archive.type));
        }
        return new JSONObject().put("result", result).toString();
    }

    private Archive owned(int account, String id) {
        Archive archive = archives.get(Integer.parseInt(id));
        return archive != null && archive.accountId == account ? archive : null;
    }

    private Integer account(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    return sessions.get(pair[1].trim());
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), java.net.URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the server there is no body, so empty responses send none.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
