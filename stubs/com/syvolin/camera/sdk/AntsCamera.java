/*
 * Stand-in for the camera P2P SDK's camera session (com.syvolin.camera.sdk.AntsCamera), which no
 * registry serves. It "connects" to the SimulatedCamera of its uid: checks the password, reports
 * progress and errors to the listener the app sets, and runs commands (CameraCommandHelper) against
 * the camera's state on its own worker thread. A refused password goes to the registered
 * PasswordInvalidProcesser, as the SDK does.
 */
package com.syvolin.camera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tnp.AVFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tnp.AVFrame;

public class AntsCamera {
    public static final int ERROR_OFFLINE = -3;
    public static final int ERROR_PASSWORD = -2;
    public static final int MAX_PASSWORD_RETRY = 3;

    private static PasswordInvalidProcesser passwordInvalidProcesser;

    protected P2PDevice device;
    private AntsCameraListener listener;
    private final CameraCommandHelper commandHelper = new CameraCommandHelper(this);
    private final CameraInfo cameraInfo = new CameraInfo();
    private final ExecutorService worker;
    private final List<Command> pending = new ArrayList<>();
    private boolean connected;
    private boolean connecting;
    private int passwordTries;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int videoSession;
    private AVFrame lastAvFrame;
    /** Sends the live picture while it plays. */
    private Timer video;

    /** A command waiting for the connection: runs with the camera, or fails with a code. */
    interface Command {
        void run(SimulatedCamera camera);

        void fail(int code);
    }

    public AntsCamera(P2PDevice device) {
        this.device = device;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "AntsCamera-" + device.uid);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void registerPasswordErrorHandler(PasswordInvalidProcesser processer) {
        passwordInvalidProcesser = processer;
    }

    public String getUID() {
        return device.uid;
    }

    public P2PDevice getDevice() {
        return device;
    }

    public AntsCameraListener getAntsCameraListener() {
        return listener;
    }

    public void setAntsCameraListener(AntsCameraListener listener) {
        this.listener = listener;
    }

    public CameraCommandHelper getCommandHelper() {
        return commandHelper;
    }

    /** What the camera last answered (device info, firmware version); the commands keep it. */
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void updateP2PDeviceInfo(P2PDevice device) {
        this.device = device;
    }

    public void updateTnpConnectInfo(String initString, String license) {
        device.tnpServerString = initString;
        device.tnpLicenseKey = license;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        worker.execute(this::doConnect);
    }

    /**
     * Starts the video, live (playbackTime 0) or the SD card's recording from playbackTime
     * (seconds): once connected, frames go to the listener on the main thread, ten a second, until
     * stopPlayVideo.
     */
    public void startPlayVideo(long playbackTime) {
        int session = ++videoSession;
        send(new Command() {
            @Override
            public void run(SimulatedCamera camera) {
                camera.playbackTime = playbackTime;
                main.post(() -> {
                    if (session == videoSession) {
                        main.removeCallbacks(frames);
                        main.post(frames);
                    }
                });
            }

            @Override
            public void fail(int code) {
            }
        });
    }

    public void stopPlayVideo() {
        videoSession++;
        main.removeCallbacks(frames);
        worker.execute(() -> {
            if (video != null) {
                video.cancel();
                video = null;
            }
        });
    }

    /** The last video frame received, or null before the first. */
    public AVFrame getLastAvFrame() {
        return lastAvFrame;
    }

    private final Runnable frames = new Runnable() {
        @Override
        public void run() {
            SimulatedCamera camera = SimulatedCamera.find(device.uid);
            int[] pixels = camera.picture(64, 36);
            ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4);
            bytes.asIntBuffer().put(pixels);
            AVFrame frame = new AVFrame(bytes.array(), camera.playbackTime > 0 ? camera.playbackTime * 1000 : System.currentTimeMillis());
            frame.videoWidth = 64;
            frame.videoHeight = 36;
            frame.panState = new AVFrame.PanState(camera.panDirection != 0, camera.atPreset);
            lastAvFrame = frame;
            if (listener != null) {
                listener.receiveVideoFrameData(frame);
            }
            main.postDelayed(this, 100);
        }
    };

    public void disconnect() {
        worker.execute(() -> {
            connected = false;
            connecting = false;
        });
    }

    /** The live picture: the camera sends a frame to the listener ten times a second until stopPlayVideo. */
    public void startPlayVideo() {
        commandHelper.send(null, camera -> {
            if (video == null) {
                video = new Timer("AntsCamera-video-" + device.uid, true);
                video.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        worker.execute(() -> {
                            if (connected && video != null && listener != null) {
                                AVFrame frame = new AVFrame(camera.videoFrame(64, 36, System.currentTimeMillis()), System.currentTimeMillis());
                                frame.videoWidth = 64;
                                frame.videoHeight = 36;
                                listener.receiveVideoFrameData(frame);
                            }
                        });
                    }
                }, 0, 100);
            }
            return null;
        });
    }

    /** Talk: the app's voice goes to the camera until stopSpeaking; the listener hears that it may speak. */
    public void startSpeaking() {
        commandHelper.send(null, camera -> {
            camera.speaking = true;
            camera.speakStarts++;
            if (listener != null) {
                listener.receiveSpeakEnableInfo(true);
            }
            return null;
        });
    }

    public void stopSpeaking() {
        commandHelper.send(null, camera -> {
            camera.speaking = false;
            camera.speakStops++;
            if (listener != null) {
                listener.receiveStopSpeakingStatus(0);
            }
            return null;
        });
    }

    /** The camera's sound: sent to the app until stopListening. */
    public void startListening() {
        commandHelper.send(null, camera -> camera.listening = true);
    }

    public void stopListening() {
        commandHelper.send(null, camera -> camera.listening = false);
    }

    public boolean canRetryConnect() {
        return passwordTries < MAX_PASSWORD_RETRY;
    }

    public boolean isSamePasswrod(String password) {
        return password != null && password.equals(device.password);
    }

    /** Takes a new password and connects again with it. */
    public void updatePassword(String password) {
        worker.execute(() -> {
            device.password = password;
            connecting = false;
            doConnect();
        });
    }

    /** Gives up on the password: the listener and every waiting command get the error code. */
    public void receivePasswordError(int code) {
        worker.execute(() -> {
            connecting = false;
            if (listener != null) {
                listener.receivePasswordError(code, 0);
            }
            failPending(code);
        });
    }

    /** Runs a command once connected (connecting first if need be); called by CameraCommandHelper. */
    void send(Command command) {
        worker.execute(() -> {
            if (connected) {
                command.run(SimulatedCamera.find(device.uid));
            } else {
                pending.add(command);
                doConnect();
            }
        });
    }

    private void doConnect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        if (listener != null) {
            listener.receiveConnectingProgress(10);
        }
        SimulatedCamera camera = SimulatedCamera.find(device.uid);
        if (camera == null || !camera.online) {
            connecting = false;
            if (listener != null) {
                listener.receiveErrorState(device.uid, device.type, ERROR_OFFLINE);
            }
            failPending(ERROR_OFFLINE);
            return;
        }
        if (!camera.password.equals(device.password)) {
            passwordTries++;
            if (passwordInvalidProcesser != null) {
                // stays "connecting": the processer answers with updatePassword or receivePasswordError
                passwordInvalidProcesser.onPasswordInvalid(this);
            } else {
                connecting = false;
                if (listener != null) {
                    listener.receivePasswordError(ERROR_PASSWORD, 0);
                }
                failPending(ERROR_PASSWORD);
            }
            return;
        }
        connecting = false;
        connected = true;
        passwordTries = 0;
        if (listener != null) {
            listener.receiveP2pTypeInfo(device.p2pMode, device.relayRatio);
            listener.receiveConnectSuccess();
        }
        List<Command> commands = new ArrayList<>(pending);
        pending.clear();
        for (Command command : commands) {
            command.run(camera);
        }
    }

    private void failPending(int code) {
        List<Command> commands = new ArrayList<>(pending);
        pending.clear();
        for (Command command : commands) {
            command.fail(code);
        }
    }
}
