package com.fenbedor.smartlink6production;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The web page's side of the app under Robolectric: starts MainActivity, posts the JSON that the page's
 * JavaScript posts to the bridge (androidBridge.postMessage) and collects the scripts that the bridge
 * sends back (evaluateJavascript). Used by the tests and by {@link Start}.
 */
public final class PageBridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final WebView webView;
    private final Object handler;
    private String lastScript;

    private PageBridge(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.getBridge().getWebView();
        this.handler = shadowOf(webView).getJavascriptInterface("androidBridge");
        this.lastScript = shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static PageBridge start() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return new PageBridge(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Posts one message as the page does and returns the scripts the bridge sent back until one names callbackId. */
    public List<String> post(String json, String callbackId, long timeoutMillis) throws Exception {
        Method postMessage = handler.getClass().getMethod("postMessage", String.class);
        postMessage.invoke(handler, json);
        return await(callbackId, timeoutMillis);
    }

    /** Runs the main looper and collects the scripts the bridge evaluates until one names callbackId (null: until idle). */
    public List<String> await(String callbackId, long timeoutMillis) throws InterruptedException {
        List<String> replies = new ArrayList<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // bounded by the time too: an endless animation (a spinner, a pulsing label) never lets the looper idle
            while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                if (script != null && !script.equals(lastScript)) {
                    lastScript = script;
                    replies.add(script);
                    if (callbackId != null && names(script, callbackId)) {
                        return replies;
                    }
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return replies;
    }

    private static boolean names(String script, String callbackId) {
        return script.contains("\"callbackId\":\"" + callbackId + "\"") || script.contains("'" + callbackId + "'");
    }

    /** The screen now shown: the top visible fragment over the web view, else an activity the app started, else MainActivity. */
    public String screen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i).getClass().getName();
            }
        }
        Intent started = shadowOf(activity).peekNextStartedActivity();
        return started != null && started.getComponent() != null ? started.getComponent().getClassName() : activity.getClass().getName();
    }
}
