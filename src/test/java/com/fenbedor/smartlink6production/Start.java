package com.fenbedor.smartlink6production;

import static org.robolectric.Shadows.shadowOf;

import com.syvolin.yicamerasdkcore.YiCameraSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import yicloud.YiCloudServer;

/**
 * The app's start (README): launches MainActivity under Robolectric, reads the page's bridge JSON from
 * standard input a line at a time, posts each, and prints each reply the bridge sends back and the screen
 * then shown. Run through JUnitCore, since Robolectric needs its runner; ends with System.exit, since the
 * plugin threads never end.
 */
// the JDK's TLS (the SecureNet REST stand-in over HTTPS) fails with Conscrypt installed
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String END = "\u0000end";

    public static void main(String[] args) throws Exception {
        // The sandbox loads this class again, so the lines reach it through a JDK object
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        System.getProperties().put("start.lines", lines);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        com.renlaro.server.RenlaroCloud.startAll();
        YiCameraSdk.RELEASE_URL = YiCameraSdk.URL = YiCloudServer.start().url();
        securenet.SecureNetServer rest = securenet.SecureNetServer.start(Integer.getInteger("securenet.port", 8443));
        System.out.println("SecureNet REST stand-in: " + rest.baseUrl() + ", user demo signed in, JSESSIONID " + rest.signIn("demo", "demo123"));
        PageBridge page = PageBridge.start();
        // the user allows what the app asks for (the microphone for push-to-talk, the camera for the pairing QR step)
        shadowOf(page.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        System.out.println("MainActivity started; screen: " + page.screen());
        @SuppressWarnings("unchecked")
        BlockingQueue<String> lines = (BlockingQueue<String>) System.getProperties().get("start.lines");
        for (String line; !(line = lines.take()).equals(END); ) {
            if (line.isBlank()) {
                continue;
            }
            String callbackId = line.replaceAll("(?s).*\"callbackId\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            List<String> replies = page.post(line, callbackId, 15000);
            replies.addAll(page.await(null, 500)); // and what follows it, such as a screen it opens after its reply
            for (String reply : replies) {
                System.out.println("reply: " + reply);
            }
            // a plugin may resolve before its screen's transaction runs: the screen after a second
            for (String reply : page.await(null, 1000)) {
                System.out.println("reply: " + reply);
            }
            System.out.println("screen: " + page.screen());
        }
    }
}
