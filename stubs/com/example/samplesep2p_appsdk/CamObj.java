package com.example.samplesep2p_appsdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_DEVICE_VERSION_RESP;
import com.p2p.STREAM_HEAD;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the P2P SDK's camera object, over a simulated camera ({@link Device}). The camera keeps what
 * commands set (clock, zone, image settings, SD-card recordings, Wi-Fi) and answers each command through the
 * listeners the app registers: answers on the main thread, download chunks on the camera's own thread. Live
 * video and playback are frames drawn by the camera once a second.
 * The cameras come from the setting "samplesep2p.cameras" (DID:user:password[:wifi], comma separated), the
 * Wi-Fi networks from "samplesep2p.networks" (ssid:password, comma separated); a camera without Wi-Fi is not
 * on the network until a sound wave gives it one with its password ({@link #listen}).
 */
public class CamObj {

    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_WRONG_PASSWORD = 4;
    public static final int STATUS_OFFLINE = 5;

    /** Set by the app: the camera saves the next frame it shows as a picture. */
    public static boolean isTakepic;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService CAMERA_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SimulatedCamera");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, String> NETWORKS = new ConcurrentHashMap<>();
    private static final int CHUNK = 1024;

    final List<TouchedView> views = new CopyOnWriteArrayList<>();
    private final List<OnGetDateTimeReceivedListener> dateListeners = new CopyOnWriteArrayList<>();
    private Device device;
    private OnDownloadRemoteRecFileReceivedListener downloadListener;
    private OnDeleteRemoteRecFileReceivedListener deleteListener;
    private OnVersionInfoReceivedListener versionListener;
    private OnTimestampReceivedListener timestampListener;
    private MSG_GET_DATETIME_RESP dateTimeResponse;
    private MSG_GET_CAMERA_PARAM_RESP paramResponse;
    private ScheduledFuture<?> stream;
    private String playbackPath;
    private int playbackSecond;
    private boolean video;
    private boolean audio;
    private boolean talk;

    public interface OnDownloadRemoteRecFileReceivedListener {
        void onDownloadRemoteRecFileReceived(byte[] chunk);
    }

    public interface OnDeleteRemoteRecFileReceivedListener {
        void onDelRemoteRecFileReceived(MSG_DEL_REMOTE_REC_FILE_RESP msg);
    }

    public interface OnGetDateTimeReceivedListener {
        void onGetDateTimeReceived(MSG_GET_DATETIME_RESP msg);
    }

    public interface OnVersionInfoReceivedListener {
        void onVersionInfoReceived(MSG_GET_DEVICE_VERSION_RESP msg);
    }

    public interface OnTimestampReceivedListener {
        void onTimestampReceived(long timestampMs);
    }

    /** One recording on the camera's SD card. */
    public static class RecordFile {
        public final String path;
        public final long startMillis;
        public final long endMillis;
        final byte[] data;

        public RecordFile(String path, long startMillis, long endMillis, byte[] data) {
            this.path = path;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.data = data;
        }
    }

    /** The simulated camera. */
    static class Device {
        final String did;
        final String user;
        final String password;
        volatile String wifi;
        long clockOffsetMillis;
        int zoneSeconds = TimeZone.getDefault().getRawOffset() / 1000;
        int zoneIndex = -1;
        int bright = 128;
        int contrast = 128;
        int saturation = 128;
        int flip;
        byte irLed = 2;
        final TreeMap<String, RecordFile> sdCard = new TreeMap<>();

        Device(String did, String user, String password, String wifi) {
            this.did = did;
            this.user = user;
            this.password = password;
            this.wifi = wifi;
            // A few recordings a day on the card for the last three days
            Calendar day = Calendar.getInstance();
            for (int back = 0; back < 3; back++) {
                for (int hour : new int[]{1, 7, 13, 19}) {
                    day.set(Calendar.HOUR_OF_DAY, hour);
                    day.set(Calendar.MINUTE, 15);
                    day.set(Calendar.SECOND, 0);
                    day.set(Calendar.MILLISECOND, 0);
                    String path = String.format(Locale.US, "/mnt/sdcard/record/%1$tY%1$tm%1$td/%1$tH%1$tM%1$tS.h264", day);
                    byte[] data = new byte[3000 + hour * 100];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) (path.hashCode() + i * 31);
                    }
                    long start = day.getTimeInMillis();
                    sdCard.put(path, new RecordFile(path, start, start + 60000L + hour * 1000L, data));
                }
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        long now() {
            return System.currentTimeMillis() + clockOffsetMillis;
        }

        synchronized List<RecordFile> day(int yyyymmdd) {
            List<RecordFile> files = new ArrayList<>();
            String folder = "/" + yyyymmdd + "/";
            for (RecordFile file : sdCard.values()) {
                if (file.path.contains(folder)) {
                    files.add(file);
                }
            }
            return files;
        }
    }

    static synchronized Device device(String did) {
        if (DEVICES.isEmpty()) {
            String setting = System.getProperty("samplesep2p.cameras", "SNP-100001-ABCDE:admin:123456:home,SNP-100002-FGHIJ:admin:123456");
            for (String camera : setting.split(",")) {
                String[] parts = camera.trim().split(":");
                DEVICES.put(parts[0], new Device(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : null));
            }
            for (String network : System.getProperty("samplesep2p.networks", "home:secret-1").split(",")) {
                String[] parts = network.trim().split(":", 2);
                NETWORKS.put(parts[0], parts[1]);
            }
        }
        return did == null ? null : DEVICES.get(did);
    }

    /** Asks the network for cameras: each camera on Wi-Fi answers through the LAN-search interface. */
    public static void startSearchInLAN() {
        device(null);
        for (Device device : DEVICES.values()) {
            if (device.wifi != null && CallbackService.lanSearch != null) {
                CallbackService.ILANSearch listener = CallbackService.lanSearch;
                MAIN.post(() -> listener.onLANSearchResult(device.did, "127.0.0.1"));
            }
        }
    }

    /**
     * The cameras' microphones: a camera without Wi-Fi that hears a sound wave (16-bit little-endian mono
     * PCM, as the phone plays it) joins the network it carries if the password it carries is that network's.
     * The wave is a run of tones, one a byte half ({@link #TONE_BASE_HZ} + value x {@link #TONE_STEP_HZ}), each
     * {@link #TONE_MILLIS} long, framed by the start tone {@link #TONE_START_HZ}; the bytes are "ssid\npassword".
     */
    public static void listen(byte[] sound, int sampleRate) {
        short[] pcm = new short[sound.length / 2];
        java.nio.ByteBuffer.wrap(sound).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        int toneLength = sampleRate * TONE_MILLIS / 1000;
        StringBuilder halves = new StringBuilder();
        boolean started = false;
        for (int offset = 0; offset + toneLength <= pcm.length; offset += toneLength) {
            int hz = dominantTone(pcm, offset, toneLength, sampleRate);
            if (hz == TONE_START_HZ) {
                started = true;
            } else if (started && hz >= TONE_BASE_HZ) {
                halves.append((char) ('0' + (hz - TONE_BASE_HZ) / TONE_STEP_HZ));
            }
        }
        byte[] bytes = new byte[halves.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (((halves.charAt(2 * i) - '0') << 4) | (halves.charAt(2 * i + 1) - '0'));
        }
        String[] heard = new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\n", 2);
        device(null);
        if (heard.length == 2 && heard[1].equals(NETWORKS.get(heard[0]))) {
            for (Device device : DEVICES.values()) {
                if (device.wifi == null) {
                    device.wifi = heard[0];
                }
            }
        }
    }

    public static final int TONE_MILLIS = 20;
    public static final int TONE_START_HZ = 1000;
    public static final int TONE_BASE_HZ = 2000;
    public static final int TONE_STEP_HZ = 250;

    /** The frequency of the candidate tones (start tone and the 16 value tones) strongest in the window (Goertzel). */
    private static int dominantTone(short[] pcm, int offset, int length, int sampleRate) {
        int best = -1;
        double bestPower = 0;
        for (int candidate = -1; candidate < 16; candidate++) {
            int hz = candidate < 0 ? TONE_START_HZ : TONE_BASE_HZ + candidate * TONE_STEP_HZ;
            double coefficient = 2 * Math.cos(2 * Math.PI * hz / sampleRate);
            double s1 = 0;
            double s2 = 0;
            for (int i = 0; i < length; i++) {
                double s0 = pcm[offset + i] + coefficient * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - coefficient * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = hz;
            }
        }
        return bestPower > 1e6 ? best : -1;
    }

    /** Connects to the camera with its user and password; the status comes through the event interface. */
    public int connectDev(String did, String user, String password) {
        Device found = device(did);
        int status;
        if (found == null || found.wifi == null) {
            status = STATUS_OFFLINE;
        } else if (!found.user.equals(user) || !found.password.equals(password)) {
            status = STATUS_WRONG_PASSWORD;
        } else {
            device = found;
            status = STATUS_CONNECTED;
        }
        CallbackService.IEvent event = CallbackService.event;
        MAIN.post(() -> {
            if (event != null) {
                event.onConnectStatus(did, status);
            }
        });
        return 0;
    }

    public void disconnectDev() {
        stopStream();
        video = false;
        audio = false;
        talk = false;
        device = null;
    }

    public String getDid() {
        return device == null ? null : device.did;
    }

    public String getP2pAppVer() {
        return "3.1.2.0149P12";
    }

    public void getVersionInfo() {
        if (device != null && versionListener != null) {
            OnVersionInfoReceivedListener listener = versionListener;
            MAIN.post(() -> listener.onVersionInfoReceived(new MSG_GET_DEVICE_VERSION_RESP("SN-622PT2")));
        }
    }

    public void setVersionListener(OnVersionInfoReceivedListener listener) {
        versionListener = listener;
    }

    public void getCameraParam() {
        Device camera = device;
        if (camera != null) {
            synchronized (camera) {
                paramResponse = new MSG_GET_CAMERA_PARAM_RESP(camera.bright, camera.contrast, camera.saturation,
                        camera.flip, camera.irLed, "1920x1080");
            }
        }
    }

    public MSG_GET_CAMERA_PARAM_RESP getParamResponse() {
        return paramResponse;
    }

    /** Sets brightness, contrast, saturation (0-255), flip (0 normal, 1 flip, 2 mirror, 3 both) and IR LED (0 off, 1 on, 2 auto). */
    public int setCameraParam(int bright, int contrast, int saturation, int flip, byte irLed) {
        Device camera = device;
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            camera.bright = bright;
            camera.contrast = contrast;
            camera.saturation = saturation;
            camera.flip = flip;
            camera.irLed = irLed;
        }
        getCameraParam();
        return 0;
    }

    public int rebootDev() {
        Device camera = device;
        if (camera == null) {
            return -1;
        }
        stopStream();
        video = false;
        CallbackService.IEvent event = CallbackService.event;
        CAMERA_THREAD.schedule(() -> MAIN.post(() -> {
            if (event != null) {
                event.onConnectStatus(camera.did, STATUS_CONNECTED);
            }
        }), 1, TimeUnit.SECONDS);
        if (event != null) {
            MAIN.post(() -> event.onConnectStatus(camera.did, STATUS_CONNECTING));
        }
        return 0;
    }

    public void getDateTime() {
        Device camera = device;
        if (camera == null) {
            return;
        }
        MSG_GET_DATETIME_RESP response = new MSG_GET_DATETIME_RESP((int) (camera.now() / 1000), camera.zoneSeconds);
        dateTimeResponse = response;
        MAIN.post(() -> {
            for (OnGetDateTimeReceivedListener listener : dateListeners) {
                listener.onGetDateTimeReceived(response);
            }
        });
    }

    public MSG_GET_DATETIME_RESP getDateTimeResponse() {
        return dateTimeResponse;
    }

    public void addDateTimeListener(OnGetDateTimeReceivedListener listener) {
        dateListeners.add(listener);
    }

    public void clearDateListeners() {
        dateListeners.clear();
    }

    /** Sets the camera's clock (epoch seconds), its zone offset in seconds (-1 keeps it), NTP use and server, and zone index. */
    public int setDateTime(int secondsSinceEpoch, int zoneSeconds, int ntpEnable, String ntpServer, int zoneIndex) {
        Device camera = device;
        if (camera == null) {
            return -1;
        }
        camera.clockOffsetMillis = secondsSinceEpoch * 1000L - System.currentTimeMillis();
        if (zoneSeconds != -1) {
            camera.zoneSeconds = zoneSeconds;
        }
        camera.zoneIndex = zoneIndex;
        return 0;
    }

    public void getRemote_rec_file_by_yyyymmdd(int yyyymmdd, int recordType, int startIndex, int count) {
        Device camera = device;
        CallbackService.IEvent event = CallbackService.event;
        if (camera == null || event == null) {
            return;
        }
        List<RecordFile> files = camera.day(yyyymmdd);
        List<RecordFile> page = files.subList(Math.min(startIndex - 1, files.size()), Math.min(startIndex - 1 + count, files.size()));
        List<RecordFile> answer = new ArrayList<>(page);
        MAIN.post(() -> event.onRemoteRecordFiles(camera.did, yyyymmdd, answer));
    }

    public void setDownloadRemoteRecListener(OnDownloadRemoteRecFileReceivedListener listener) {
        downloadListener = listener;
    }

    public void setDeleteRemoteRecListener(OnDeleteRemoteRecFileReceivedListener listener) {
        deleteListener = listener;
    }

    /** Sends the file in chunks, each a stream header (timestamp field = total length) and its payload. */
    public int downloadConstantRec(String path) {
        Device camera = device;
        RecordFile file;
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            file = camera.sdCard.get(path);
        }
        if (file == null) {
            return -2;
        }
        OnDownloadRemoteRecFileReceivedListener listener = downloadListener;
        // a chunk each 50 ms, about what the P2P link gives
        for (int offset = 0; offset < file.data.length && listener != null; offset += CHUNK) {
            int from = offset;
            int length = Math.min(CHUNK, file.data.length - offset);
            CAMERA_THREAD.schedule(() -> listener.onDownloadRemoteRecFileReceived(
                    STREAM_HEAD.pack(0, file.data.length, file.data, from, length)), 200 + offset / CHUNK * 50L, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    public int deleteConstantRec(String path) {
        Device camera = device;
        if (camera == null) {
            return -1;
        }
        OnDeleteRemoteRecFileReceivedListener listener = deleteListener;
        CAMERA_THREAD.execute(() -> {
            int result;
            synchronized (camera) {
                result = camera.sdCard.remove(path) != null ? 0 : -1;
            }
            if (listener != null) {
                listener.onDelRemoteRecFileReceived(new MSG_DEL_REMOTE_REC_FILE_RESP(result));
            }
        });
        return 0;
    }

    public void setTimestampListener(OnTimestampReceivedListener listener) {
        timestampListener = listener;
    }

    public void startVideo() {
        if (device == null) {
            return;
        }
        video = true;
        playbackPath = null;
        startStream();
    }

    public void stopVideo() {
        video = false;
        if (playbackPath == null) {
            stopStream();
        }
    }

    public boolean isStartVideo() {
        return video;
    }

    public void startPlayback(int channel, int offsetSeconds, String path) {
        if (device == null || device.sdCard.get(path) == null) {
            return;
        }
        playbackPath = path;
        playbackSecond = offsetSeconds;
        startStream();
    }

    public void stopPlayback(String path) {
        if (path.equals(playbackPath)) {
            playbackPath = null;
            stopStream();
        }
    }

    /** The recording the camera is playing back, or null. */
    public String getPlaybackPath() {
        return playbackPath;
    }

    public void startAudio() {
        audio = device != null;
    }

    public void stopAudio() {
        audio = false;
    }

    public boolean isStartAudio() {
        return audio;
    }

    public void startTalk() {
        talk = device != null;
    }

    public void stopTalk() {
        talk = false;
    }

    public boolean isTalking() {
        return talk;
    }

    private synchronized void startStream() {
        stopStream();
        stream = CAMERA_THREAD.scheduleAtFixedRate(this::nextFrame, 0, 1, TimeUnit.SECONDS);
    }

    private synchronized void stopStream() {
        if (stream != null) {
            stream.cancel(false);
            stream = null;
        }
    }

    private void nextFrame() {
        Device camera = device;
        if (camera == null) {
            return;
        }
        String path = playbackPath;
        String text;
        long timestamp = -1;
        if (path != null) {
            RecordFile file = camera.sdCard.get(path);
            if (file == null || file.startMillis + playbackSecond * 1000L > file.endMillis) {
                stopStream();
                return;
            }
            timestamp = playbackSecond * 1000L;
            text = String.format(Locale.US, "%tT", file.startMillis + timestamp);
            playbackSecond++;
        } else {
            text = String.format(Locale.US, "%tT", camera.now());
        }
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(path != null ? Color.rgb(40, 60, 90) : Color.rgb(30, 90, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(text, 10, 50, paint);
        long stamp = timestamp;
        MAIN.post(() -> {
            for (TouchedView view : views) {
                view.showFrame(frame);
            }
            if (isTakepic && !views.isEmpty()) {
                isTakepic = false;
                savePicture(views.get(0).getContext().getContentResolver(), frame);
            }
            if (stamp >= 0 && timestampListener != null) {
                timestampListener.onTimestampReceived(stamp);
            }
        });
    }

    private static void savePicture(ContentResolver resolver, Bitmap frame) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "snapshot_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
