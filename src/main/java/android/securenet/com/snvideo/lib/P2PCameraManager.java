package android.securenet.com.snvideo.lib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.util.Log;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's manager over the P2P camera SDK: one camera object, the camera's answers (connection status,
 * SD-card recordings) handed on to the overview through its listener and Handler, the event recordings
 * of the REST server, and the sound-wave Wi-Fi setup of a new camera.
 */
public class P2PCameraManager implements CallbackService.ILANSearch, CallbackService.IEvent {

    public static final String TAG = "P2PCameraManager";

    /** The sound wave's network is 5 GHz, which the cameras can't join. */
    public static final String STATUS_5GHZ = "5ghz";
    private static final int MODE_UNKNOWN = 0;
    private static final int MODE_24GHZ = 1;
    private static final int MODE_5GHZ = 2;
    private static final int SAMPLE_RATE = 16000;
    private static final int SOUNDWAVE_TRIES = 3;

    public CamObj[] mCamObjs = {new CamObj()};
    public boolean mSoundwaveComplete;

    private final Context mContext;
    private final String mId;
    private final Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnMessageReceivedListener mRecordListener;
    private String mDid;
    private String mDebugPostURL;
    private final List<ConstantRemoteRecording> mConstantRecordings = new ArrayList<>();
    private List<EventRemoteRecording> mEventRecordings = new ArrayList<>();
    private Date mConstantRecTimeFilter;
    private int mMode;
    private volatile String mSoundwaveDid;

    public interface OnMessageReceivedListener {
        void onConnect();

        void onConnectError();

        void onVideoItemsFiltered();
    }

    /** A state change for the tab lists: a load in progress, for the event or the constant list. */
    public static class ObserverMessage {
        public boolean showProgress;
        public boolean isEventRecording;

        public ObserverMessage(boolean showProgress, boolean isEventRecording) {
            this.showProgress = showProgress;
            this.isEventRecording = isEventRecording;
        }
    }

    /**
     * @param id the id of the camera the event recordings belong to (or the DID of the camera to set up)
     * @param handler gets {@link CameraOverviewFragment#MSG_LIST}, {@link CameraOverviewFragment#MSG_EMPTY} and
     *                {@link CameraOverviewFragment#MSG_EVENT_FILTERED}
     */
    public P2PCameraManager(Context context, String id, Handler handler) {
        mContext = context;
        mId = id;
        mHandler = handler;
    }

    public void setDebugPostURL(String url) {
        mDebugPostURL = url;
    }

    public void setRecordListener(OnMessageReceivedListener listener) {
        mRecordListener = listener;
    }

    public void connect(String did, String user, String pwd, String label) {
        mDid = did;
        Log.d(TAG, "connect " + label);
        mCamObjs[0].connectDev(did, user, pwd);
    }

    @Override
    public void onConnectStatus(String did, int status) {
        if (!did.equals(mDid) || mRecordListener == null) {
            return;
        }
        if (status == CamObj.STATUS_CONNECTED) {
            mCamObjs[0].startVideo();
            mRecordListener.onConnect();
        } else if (status != CamObj.STATUS_CONNECTING) {
            mRecordListener.onConnectError();
        }
    }

    @Override
    public void onRemoteRecordFiles(String did, int yyyymmdd, List<CamObj.RecordFile> files) {
        if (!did.equals(mDid)) {
            return;
        }
        List<ConstantRemoteRecording> recordings = filterConstantRecordings(files, yyyymmdd, mConstantRecTimeFilter);
        synchronized (mConstantRecordings) {
            mConstantRecordings.clear();
            mConstantRecordings.addAll(recordings);
        }
        mHandler.sendEmptyMessage(recordings.isEmpty() ? CameraOverviewFragment.MSG_EMPTY : CameraOverviewFragment.MSG_LIST);
    }

    /**
     * The day's recordings, newest first; on the day of the time filter only those that start by its time.
     */
    public static List<ConstantRemoteRecording> filterConstantRecordings(List<CamObj.RecordFile> files, int yyyymmdd, Date filter) {
        Calendar day = Calendar.getInstance();
        boolean filtered = false;
        if (filter != null) {
            day.setTime(filter);
            filtered = yyyymmdd == day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
        }
        LinkedList<ConstantRemoteRecording> recordings = new LinkedList<>();
        for (CamObj.RecordFile file : files) {
            if (!filtered || file.startMillis <= filter.getTime()) {
                recordings.addFirst(new ConstantRemoteRecording(file.path, new Date(file.startMillis), new Date(file.endMillis)));
            }
        }
        return recordings;
    }

    public List<ConstantRemoteRecording> getConstantRecordings() {
        synchronized (mConstantRecordings) {
            return new ArrayList<>(mConstantRecordings);
        }
    }

    public void clearConstantRecordingList() {
        synchronized (mConstantRecordings) {
            mConstantRecordings.clear();
        }
    }

    public void setConstantRecTimeFilter(Date filter) {
        mConstantRecTimeFilter = filter;
    }

    /** Fetches the event recordings from the REST server off the main thread; the callback runs on the main thread. */
    public void getVideoArchive(HttpUtil.OnVideoItemReceived callback) {
        new Thread(() -> HttpUtil.getVideoArchive(mId, items -> mMainHandler.post(() -> {
            if (items != null) {
                mEventRecordings = items;
            }
            callback.onVideoItemsReady(items);
        }))).start();
    }

    public List<EventRemoteRecording> getEventRecordings() {
        return mEventRecordings;
    }

    /** Posts the event recordings of the day (month 1-12) up to its hour and minute as {@link CameraOverviewFragment#MSG_EVENT_FILTERED}. */
    public void filterEventRecordings(int year, int month, int day, int hour24, int minute) {
        List<EventRemoteRecording> filtered = filterEventRecordings(mEventRecordings, year, month, day, hour24, minute);
        mHandler.sendMessage(mHandler.obtainMessage(CameraOverviewFragment.MSG_EVENT_FILTERED, filtered));
        if (mRecordListener != null) {
            mRecordListener.onVideoItemsFiltered();
        }
    }

    public static List<EventRemoteRecording> filterEventRecordings(List<EventRemoteRecording> recordings, int year, int month, int day, int hour24, int minute) {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, month - 1, day);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.HOUR_OF_DAY, hour24);
        to.set(Calendar.MINUTE, minute);
        to.set(Calendar.SECOND, 59);
        List<EventRemoteRecording> filtered = new LinkedList<>();
        for (EventRemoteRecording recording : recordings) {
            if (recording.mDateInMillis >= from.getTimeInMillis() && recording.mDateInMillis <= to.getTimeInMillis() + 999) {
                filtered.add(recording);
            }
        }
        return filtered;
    }

    public void getVideoArchiveItemForId(int id, HttpUtil.OnVideoArchiveItemReceived callback) {
        HttpUtil.getVideoArchiveFileList(id, callback);
    }

    public void rebootCamera() {
        mCamObjs[0].rebootDev();
    }

    public void sendParams(int brightness, int contrast, int saturation, int flip, byte ir) {
        mCamObjs[0].setCameraParam(brightness, contrast, saturation, flip, ir);
    }

    /** Finds the Wi-Fi's band in the scan: the cameras join 2.4 GHz networks only. */
    public void determineMode(String ssid, List<ScanResult> scanResults) {
        mMode = MODE_UNKNOWN;
        for (ScanResult result : scanResults) {
            if (ssid != null && ssid.equals(result.SSID)) {
                mMode = result.frequency > 4900 ? MODE_5GHZ : MODE_24GHZ;
                if (mMode == MODE_24GHZ) {
                    return;
                }
            }
        }
    }

    /**
     * Plays the sound wave that carries the Wi-Fi's name and password to a camera in earshot, then looks for
     * the camera on the network: found, the delegate hears onConfigOKCalled; not found after
     * {@link #SOUNDWAVE_TRIES} plays, onTaskFinished; a 5 GHz network ends it at once with {@link #STATUS_5GHZ}.
     * A run in progress ignores a second start.
     */
    public void initSoundwave(String ssid, String pass, String did, VideoDialogProgressFragment.SoundwaveDelegate delegate) {
        if (mSoundwaveDid != null) {
            return;
        }
        if (mMode == MODE_5GHZ) {
            delegate.onSoundwaveComplete(STATUS_5GHZ);
            return;
        }
        mSoundwaveDid = did;
        byte[] sound = soundwave((ssid + "\n" + pass).getBytes(StandardCharsets.UTF_8));
        new Thread(() -> {
            CallbackService.setLANSearchInterface(this);
            for (int i = 0; i < SOUNDWAVE_TRIES && !mSoundwaveComplete; i++) {
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, sound.length, AudioTrack.MODE_STATIC);
                track.write(sound, 0, sound.length);
                track.play();
                try {
                    Thread.sleep(sound.length * 500L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    return;
                } finally {
                    track.release();
                }
                CamObj.startSearchInLAN();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (mSoundwaveComplete) {
                delegate.onConfigOKCalled();
            } else {
                delegate.onTaskFinished();
            }
            mSoundwaveDid = null;
        }, "Soundwave").start();
    }

    /** The payload as tones (16-bit little-endian PCM): the start tone, then one tone a half byte, high half first. */
    public static byte[] soundwave(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tone(out, CamObj.TONE_START_HZ);
        for (byte b : payload) {
            tone(out, CamObj.TONE_BASE_HZ + ((b >> 4) & 0xf) * CamObj.TONE_STEP_HZ);
            tone(out, CamObj.TONE_BASE_HZ + (b & 0xf) * CamObj.TONE_STEP_HZ);
        }
        return out.toByteArray();
    }

    private static void tone(ByteArrayOutputStream out, int hz) {
        int samples = SAMPLE_RATE * CamObj.TONE_MILLIS / 1000;
        for (int i = 0; i < samples; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 12000);
            out.write(sample & 0xff);
            out.write((sample >> 8) & 0xff);
        }
    }

    @Override
    public void onLANSearchResult(String did, String ip) {
        if (did.equals(mSoundwaveDid)) {
            mSoundwaveComplete = true;
        }
    }
}
