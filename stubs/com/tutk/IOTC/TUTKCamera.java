/*
 * Stand-in for the camera maker's P2P SDK (com.tutk.IOTC.TUTKCamera), which no registry serves, and
 * for the cameras behind it: a simulated P2P network of cameras (addCamera) that answers the SDK's
 * sequence (connect, start, show, listen, speak, IOCtrl, snapshot, disconnect) through the
 * registered listeners, on the main thread, and keeps the state the commands set. A camera with a
 * thing name sleeps until a wake-up for that thing reaches it (wakeUp, called by the MQTT stand-in),
 * and goes back to sleep when its session ends. The decoder is not rebuilt: initHxCxPlayer only
 * takes the parameters, and a snapshot is a plain frame of one colour.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.pridadex.player.HxCxAudioEncodeParam;
import com.pridadex.player.HxCxDecoderParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUTKCamera {

    public static class LiveVideoInfo {
        public int width;
        public int height;
    }

    /** One camera on the simulated P2P network and the state its commands set. */
    public static class SimCamera {
        public final String uid;
        public final String user;
        public final String password;
        public final String thing;
        public volatile boolean awake;
        public final Map<Integer, Integer> settings = new ConcurrentHashMap<>();
        public volatile int playedAudio = -1;
        public volatile boolean settingsMode;

        SimCamera(String uid, String user, String password, String thing) {
            this.uid = uid;
            this.user = user;
            this.password = password;
            this.thing = thing;
            this.awake = thing == null;
        }
    }

    static final long CONNECT_MILLIS = 3000;
    private static final Map<String, SimCamera> CAMERAS = new ConcurrentHashMap<>();
    private static TUTKCamera instance;

    private final CopyOnWriteArrayList<ITUTKCameraListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    public volatile SimCamera camera;
    public volatile int channel = -1;
    public volatile boolean showing;
    public volatile boolean listening;
    public volatile boolean speaking;
    public volatile boolean playerReady;
    public volatile int cameraType;
    public volatile int fwVersion;

    /** Puts a camera on the simulated network; thing is null for a camera that never sleeps. */
    public static SimCamera addCamera(String uid, String user, String password, String thing) {
        SimCamera cam = new SimCamera(uid, user, password, thing);
        CAMERAS.put(uid, cam);
        return cam;
    }

    public static SimCamera findCamera(String uid) {
        return uid == null ? null : CAMERAS.get(uid);
    }

    public static java.util.Collection<SimCamera> cameras() {
        return CAMERAS.values();
    }

    /** A wake-up message for this thing reached the camera. */
    public static boolean wakeUp(String thing) {
        for (SimCamera cam : CAMERAS.values()) {
            if (cam.thing != null && cam.thing.equals(thing)) {
                cam.awake = true;
                return true;
            }
        }
        return false;
    }

    /** No licence server is rebuilt: every key is refused. RenlaroSdk only logs the result. */
    public static int init(String licenseKey) {
        return -1;
    }

    public static void uninit() {
    }

    public static synchronized TUTKCamera getInstance() {
        if (instance == null) {
            instance = new TUTKCamera();
        }
        return instance;
    }

    private void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    private void each(java.util.function.Consumer<ITUTKCameraListener> event) {
        post(() -> {
            for (ITUTKCameraListener l : listeners) {
                event.accept(l);
            }
        });
    }

    private boolean open(int ch) {
        return camera != null && ch >= 0 && ch == channel;
    }

    public boolean initHxCxPlayer(HxCxDecoderParam decoderParam, HxCxAudioEncodeParam encodeParam, Surface surface) {
        playerReady = decoderParam != null && encodeParam != null && decoderParam.width > 0 && decoderParam.height > 0;
        return playerReady;
    }

    public void uninitHxCxPlayer() {
        playerReady = false;
    }

    public void setCameraType(int type) {
        cameraType = type;
    }

    public void setFwVersion(int version) {
        fwVersion = version;
    }

    public void registerTUTKCameraListener(ITUTKCameraListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** Tries for up to CONNECT_MILLIS (a sleeping camera may wake meanwhile), then reports. */
    public void connect(String uid) {
        SimCamera cam = findCamera(uid);
        if (uid == null || uid.isEmpty()) {
            each(ITUTKCameraListener::iotcConnectionInvalidUid);
        } else if (cam == null) {
            each(ITUTKCameraListener::iotcConnectionUnknownDevice);
        } else {
            new Thread(() -> {
                long end = System.currentTimeMillis() + CONNECT_MILLIS;
                while (!cam.awake && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (cam.awake) {
                    camera = cam;
                    each(ITUTKCameraListener::iotcConnectionSuccess);
                } else {
                    each(ITUTKCameraListener::iotcConnectionOfflineFailed);
                }
            }, "TUTK connect").start();
        }
    }

    public void start(int ch, String user, String password) {
        SimCamera cam = camera;
        if (cam == null) {
            each(ITUTKCameraListener::iotcConnectionDisconnected);
        } else if (cam.user.equals(user) && cam.password.equals(password)) {
            channel = ch;
            each(l -> l.avConnectSuccess(ch));
        } else {
            each(l -> l.avWrongAccountOrPassword(ch));
        }
    }

    public void startShow(int ch, boolean withAudio) {
        if (open(ch) && playerReady) {
            showing = true;
            each(l -> l.avStartShowSuccess(ch));
        }
    }

    public void stopShow(int ch) {
        if (open(ch) && showing) {
            showing = false;
            each(l -> l.avStopShowSuccess(ch));
        }
    }

    public void startListening(int ch) {
        if (open(ch)) {
            listening = true;
            each(l -> l.avStartListeningSuccess(ch));
        }
    }

    public void stopListening(int ch) {
        if (open(ch) && listening) {
            listening = false;
            each(l -> l.avStopListeningSuccess(ch));
        }
    }

    public boolean isShowing(int ch) {
        return open(ch) && showing;
    }

    public boolean isSpeaking(int ch) {
        return open(ch) && speaking;
    }

    public void startSpeaking(int ch) {
        if (open(ch)) {
            speaking = true;
            each(l -> l.avStartSpeakingSuccess(ch));
        } else {
            each(l -> l.avStartSpeakingFailed(ch));
        }
    }

    public void stopSpeaking(int ch) {
        if (open(ch) && speaking) {
            speaking = false;
            each(l -> l.avStopSpeakingSuccess(ch));
        }
    }

    /** Applies a command to the camera: 8262 plays a clip, 8258/8260 enter/leave settings, others set a setting. */
    public void sendIOCtrl(int ch, int type, byte[] data) {
        SimCamera cam = camera;
        if (!open(ch) || data == null || data.length < 8) {
            each(l -> l.avIOSendResult(false, ch, type, data));
            return;
        }
        if (type == 8262) {
            cam.playedAudio = RBAVIOCTRLDEFs.CameraSettingPacker.value(data);
        } else if (type == 8258 || type == 8260) {
            cam.settingsMode = type == 8258;
        } else {
            cam.settings.put(type, RBAVIOCTRLDEFs.CameraSettingPacker.value(data));
        }
        each(l -> l.avIOSendResult(true, ch, type, data));
    }

    public boolean isRecording() {
        return false;
    }

    public void stopRecord() {
    }

    /** Saves the frame now shown as a PNG in dir; null when nothing is shown. */
    public String snapshot(String dir) {
        if (!isShowing(channel)) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 90, 160));
        File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public void disconnect() {
        disconnect(false);
    }

    public void disconnect(boolean keepListener) {
        int ch = channel;
        SimCamera cam = camera;
        camera = null;
        channel = -1;
        showing = false;
        listening = false;
        speaking = false;
        if (cam != null && cam.thing != null) {
            cam.awake = false;
        }
        if (ch >= 0) {
            each(l -> l.avDisconnectSuccess(ch));
        }
        each(ITUTKCameraListener::iotcConnectionDisconnectSuccess);
    }
}
