/*
 * Stand-in for AWS IoT Core: a served MQTT broker (Moquette) on 127.0.0.1 over mutual TLS (port 0):
 * clients must show a certificate that the Renlaro cloud stand-in issued. With a plain stand-in for the topics the Renlaro SDK uses: the named shadow
 * "config" of each thing (get and update, answered on .../accepted or .../rejected), the camera
 * wake-up (wakes the simulated camera of that thing and answers on the reply topic the message
 * names) and the audio clip command (played by the simulated camera). The JVM's default trust gets
 * the broker's certificate added (javax.net.ssl.trustStore), as a device trusts the AWS CA.
 */
package com.renlaro.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.library.AWSMqttUtils;
import com.tutk.IOTC.TUTKCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public final class IotBroker {
    private static final Pattern SHADOW = Pattern.compile("\\$aws/things/([^/]+)/shadow/name/config/(get|update)");
    private static final Pattern WAKEUP = Pattern.compile("cmd/ecosystem/outdoorbell/([^/]+)/wakeup");
    private static final Pattern AUDIO = Pattern.compile("cmd/ecosystem/outdoorbell/([^/]+)/audio");
    private static IotBroker instance;

    /** Each thing's reported config (the camera's settings). */
    public final Map<String, JsonObject> shadows = new ConcurrentHashMap<>();
    /** Every message published to the broker, as "topic payload". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Server server = new Server();
    /** The broker's key store; its key signs the client certificates that the cloud issues. */
    File store;

    public static synchronized IotBroker start() throws Exception {
        if (instance == null) {
            instance = new IotBroker();
            instance.listen();
        }
        AWSMqttUtils.IOT_BROKER_URL = "ssl://127.0.0.1:" + instance.server.getSslPort();
        return instance;
    }

    private void listen() throws Exception {
        store = Certificates.create("127.0.0.1");
        trust(Certificates.load(store));
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", "0");
        p.setProperty("jks_path", store.getAbsolutePath());
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", Certificates.PASSWORD);
        p.setProperty("key_manager_password", Certificates.PASSWORD);
        p.setProperty("need_client_auth", "true");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        server.startServer(new MemoryConfig(p), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "renlaro-things";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    handle(msg.getTopicName(), msg.getPayload().toString(StandardCharsets.UTF_8));
                } finally {
                    msg.getPayload().release();
                }
            }
        }));
    }

    /** The trust store in force (by default the JVM's) plus the broker's certificate. */
    private static void trust(KeyStore brokerStore) throws Exception {
        String current = System.getProperty("javax.net.ssl.trustStore");
        KeyStore trust = KeyStore.getInstance(current != null ? System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()) : KeyStore.getDefaultType());
        File base = current != null ? new File(current) : new File(System.getProperty("java.home"), "lib/security/cacerts");
        try (InputStream in = new FileInputStream(base)) {
            trust.load(in, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
        }
        trust.setCertificateEntry("renlaro-standin-broker", Certificates.certificate(brokerStore));
        File file = File.createTempFile("renlaro-trust", ".p12");
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, Certificates.PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", Certificates.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", trust.getType());
    }

    void handle(String topic, String payload) {
        received.add(topic + " " + payload);
        Matcher m;
        if ((m = SHADOW.matcher(topic)).matches()) {
            String base = topic + "/";
            JsonObject reported = shadows.computeIfAbsent(m.group(1), t -> new JsonObject());
            if (m.group(2).equals("get")) {
                publish(base + "accepted", "{\"state\":{\"reported\":" + reported + "}}");
                return;
            }
            try {
                JsonObject desired = JsonParser.parseString(payload).getAsJsonObject()
                        .getAsJsonObject("state").getAsJsonObject("desired");
                for (Map.Entry<String, JsonElement> e : desired.entrySet()) {
                    reported.add(e.getKey(), e.getValue());
                }
                publish(base + "accepted", "{\"state\":{\"desired\":" + desired + "}}");
            } catch (RuntimeException e) {
                publish(base + "rejected", "{\"code\":400,\"message\":\"Missing required node: state.desired\"}");
            }
        } else if ((m = WAKEUP.matcher(topic)).matches()) {
            JsonObject wake = JsonParser.parseString(payload).getAsJsonObject();
            boolean woken = TUTKCamera.wakeUp(m.group(1));
            if (wake.has("topic")) {
                publish(wake.get("topic").getAsString(), "{\"sn\":\"" + m.group(1) + "\",\"awake\":" + woken + "}");
            }
        } else if ((m = AUDIO.matcher(topic)).matches()) {
            String thing = m.group(1);
            int clip = JsonParser.parseString(payload).getAsJsonObject().getAsJsonObject("action").get("message").getAsInt();
            for (TUTKCamera.SimCamera cam : TUTKCamera.cameras()) {
                if (thing.equals(cam.thing)) {
                    cam.playedAudio = clip;
                }
            }
        }
    }

    private void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "renlaro-things");
    }
}
