package com.fenbedor.smartlink6production;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.yicamerasdkcore.RxBus;

import io.reactivex.subjects.PublishSubject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.WeakHashMap;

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
    private final Set<SurfaceView> shownSurfaces = Collections.newSetFromMap(new WeakHashMap<>());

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
        sign();
        routes();
        // each start is a new process: the YiVideoStream plugins set the SDK up afresh on load, no camera
        // session is open (one left connecting by the last test would never connect), and the event bus
        // is new (the last test's screens, never closed, would hear its events)
        try {
            for (String plugin : new String[]{"com.fenbedor.yivideostream.YiVideoStreamPlugin", "com.fenbedor.YiVideoStream"}) {
                for (String flag : new String[]{"isInited", "isLoggedIn"}) {
                    Field field = Class.forName(plugin).getDeclaredField(flag);
                    field.setAccessible(true);
                    field.set(null, false);
                }
            }
            Field sessions = AntsCameraManage.class.getDeclaredField("cameras");
            sessions.setAccessible(true);
            ((Map<?, ?>) sessions.get(null)).clear();
            Field bus = RxBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(RxBus.getDefault(), PublishSubject.create().toSerialized());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new PageBridge(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** The app as a device installs it: signed, since the camera SDK reads its signing certificate. */
    public static void sign() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a00302010202045e5a1c2d")};
    }

    /**
     * The app as installed: ARouter finds its route tables (package com.alibaba.android.arouter.routes)
     * by scanning the installed app's dex files and keeps their names, with the app's version, in its
     * preferences; here they are the classes of that package on the class path. Each start is a new
     * process, so ARouter, whose state the test runner keeps, takes the new app afresh.
     */
    public static void routes() {
        try {
            for (Class<?> router : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field hasInit = router.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.set(null, false);
            }
            Application app = RuntimeEnvironment.getApplication();
            Set<String> names = new HashSet<>();
            for (String file : new File(PageBridge.class.getClassLoader().getResource("com/alibaba/android/arouter/routes").toURI()).list()) {
                names.add("com.alibaba.android.arouter.routes." + file.replace(".class", ""));
            }
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit().putStringSet("ROUTER_MAP", names)
                    .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts one message as the page does and returns the scripts the bridge sent back until one names callbackId. */
    public List<String> post(String json, String callbackId, long timeoutMillis) throws Exception {
        Method postMessage = handler.getClass().getMethod("postMessage", String.class);
        postMessage.invoke(handler, json);
        return await(callbackId, timeoutMillis);
    }

    /** Runs the main looper a little, its clock following. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (the camera's answers come there) until the condition holds, 10 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper and collects the scripts the bridge evaluates until one names callbackId (null: until the time is up and the looper idle). */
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
            showSurfaces(activity.getWindow().getDecorView());
            Thread.sleep(10);
            // the app's clock follows: tasks posted with a delay fall due
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end || !shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end + timeoutMillis);
        return replies;
    }

    /**
     * The display's part, which Robolectric doesn't play: a TextureView on screen gets its SurfaceTexture,
     * and a SurfaceView that is shown gets its surface once, as the window system does.
     */
    private void showSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            if (!textureView.isAvailable() && textureView.getSurfaceTextureListener() != null && textureView.isShown()) {
                SurfaceTexture texture = new SurfaceTexture(0);
                textureView.setSurfaceTexture(texture);
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, textureView.getWidth(), textureView.getHeight());
            }
        } else if (view instanceof SurfaceView && view.isShown() && shownSurfaces.add((SurfaceView) view)) {
            SurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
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
