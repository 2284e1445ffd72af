/*
 * Posts one Capacitor message, a WebView plugin getServerBasePath call with callback id 7, and
 * checks that the last reply is a window.Capacitor.fromNative script reporting success with a
 * path.
 */
package com.fenbedor.smartlink6production;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theBridgeAnswersAMessageThePagePosts() throws Exception {
        PageBridge page = PageBridge.start();
        List<String> replies = page.post("{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"WebView\","
                + "\"methodName\":\"getServerBasePath\",\"options\":{}}", "7", 10000);
        // The last script is the one that named id 7.
        String reply = replies.get(replies.size() - 1);
        assertTrue(reply, reply.startsWith("window.Capacitor.fromNative("));
        assertTrue(reply, reply.contains("\"success\":true") && reply.contains("\"path\""));
    }
}
