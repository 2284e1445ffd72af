/*
 * Runs the Wi-Fi soundwave setup of a camera behind an indeterminate progress bar and reports the
 * result as a status string to a Cordova callback. Creating the view registers a scan-results
 * receiver and starts a Wi-Fi scan. When results arrive, they and the SSID, password and device id
 * are handed to P2PCameraManager together with a delegate. A one-second timer counts down from 60
 * in parallel. Delegate calls and the timer end both become Handler messages, and each handled
 * message removes this fragment and passes a string to the callback.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenbedor.norvibex.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoDialogProgressFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "VideoDialogProgressFragment";

    @Override
    public void onDetach() {
        // Undoes what initWifiScanConfig registered on the activity. Nulling the delegate and the
        // camera manager turns a scan runnable that is still queued into a no-op. shutdown stops
        // further timer ticks, but a tick that is already running still completes.
        this.getActivity().unregisterReceiver(mReceiver);
        mSoundwaveDelegate = null;
        mCameraManager = null;
        mConnTimer = null;
        mScanResults.clear();
        mScanResults = null;
        mReceiver = null;
        mExecutorService.shutdown();
        super.onDetach();
    }

    /**
     * P2PCameraManager.initSoundwave receives this delegate, and SoundwaveDelegateImpl turns each
     * call into a message for mHandler.
     */
    public interface SoundwaveDelegate {
        void onSoundwaveComplete(String status);
        void onConfigOKCalled();
        void onCheckStatus();
        void onTaskFinished();
    }

    /**
     * Receives the final status string. This file sends "cancel", "ok", "check", or whatever
     * string was given to onSoundwaveComplete.
     */
    public interface CordovaSoundwaveCallback {
        void onSoundwaveStatusReadyForCordova(String status);
    }

    /**
     * Distinct values for msg.what that mHandler's switch dispatches on; any other value is
     * ignored.
     */
    public static final int MSG_TASK_DONE = 0x55;
    public static final int MSG_CONFIG_OK = 0x33;
    public static final int MSG_CHECK_STATUS = 0x44;
    public static final int MSG_CORDOVA_STATUS_READY = 0x66;
    /**
     * A single scheduler thread runs ConnectionTimer, so timer ticks are off the main thread and
     * reach the UI only through mHandler.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newScheduledThreadPool(1);
    private String mQuotedSsid, mPass, mDid, mSsid;
    private P2PCameraManager mCameraManager;
    private ProgressBar mProgressBar;
    private TextView mProgressLabel;
    private String mConnectedSsid;
    private LinkedList<ScanResult> mScanResults;
    private WiFiReceiver mReceiver;
    private boolean mIsScanning = false;
    private ConnectionTimer mConnTimer;
    private int mLayoutId;
    private CordovaSoundwaveCallback mCordovaCallback;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Each
     * handled case removes the fragment before calling the callback, both inside one try, so a
     * failed removal also skips the callback. commitAllowingStateLoss lets the removal go through
     * even after state has been saved.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the string given to onSoundwaveComplete, for example "cancel" from
                // the close button.
                case MSG_CORDOVA_STATUS_READY:
                    try {
                        getParentFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commitAllowingStateLoss();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reports the constant "check" and ignores msg.obj, so onTaskFinished (no obj) and
                // onCheckStatus (obj "check") produce the same status.
                case MSG_TASK_DONE:
                    try {
                        getParentFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commitAllowingStateLoss();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova("check");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CONFIG_OK: {
                    try {
                        getParentFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commitAllowingStateLoss();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case MSG_CHECK_STATUS: {
                    try {
                        getParentFragmentManager().beginTransaction().remove(VideoDialogProgressFragment.this).commitAllowingStateLoss();
                        mCordovaCallback.onSoundwaveStatusReadyForCordova((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * One instance serves the camera manager, the timer and closeDialog. onDetach nulls it.
     */
    public SoundwaveDelegateImpl mSoundwaveDelegate = new SoundwaveDelegateImpl();

    /**
     * Values are stored straight into fields instead of an arguments Bundle. A null ssid makes
     * setup skip the camera manager and the timer, leaving only the scan.
     */
    public static VideoDialogProgressFragment newInstance(String quotedSsid, String pass, String did, String ssid, String connectedSSID, int layoutId, CordovaSoundwaveCallback callback) {
        VideoDialogProgressFragment fragment = new VideoDialogProgressFragment();
        fragment.mQuotedSsid = quotedSsid;
        fragment.mPass = pass;
        fragment.mDid = did;
        fragment.mSsid = ssid;
        fragment.mLayoutId = layoutId;
        fragment.mConnectedSsid = connectedSSID;
        fragment.mCordovaCallback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is fixed. mLayoutId is the container id used only when swapping in the help
        // fragment.
        View view = inflater.inflate(R.layout.video_dialog_scan_fragment, container, false);
        mProgressBar = view.findViewById(R.id.video_dialog_progress);
        mProgressLabel = view.findViewById(R.id.video_dialog_label);
        mProgressBar.setIndeterminate(true);
        view.findViewById(R.id.video_dialog_close).setOnClickListener(this);
        setup(view);
        return view;
    }

    /**
     * The scan is always started. The manager and timer exist only when mSsid is non-null. With an
     * initial delay of 0 and a period of 1 second, the 60-count timer ticks at t=0 (59), t=1 (58)
     * and so on until t=59 (0), so the check fires about 59 seconds after setup.
     */
    protected void setup(@NonNull View view) {
        initWifiScanConfig();
        if (mSsid != null) {
            mCameraManager = new P2PCameraManager(this.getActivity().getApplicationContext(), mDid, new Handler());
            // Clears the manager's completion flag before any scan result can start the soundwave.
            mCameraManager.mSoundwaveComplete = false;
            mConnTimer = new ConnectionTimer(60);
            mExecutorService.scheduleAtFixedRate(mConnTimer, 0, 1, TimeUnit.SECONDS);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.video_dialog_close) {
            closeDialog();
        }
    }

    //------------------------------------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------------------------------------
    private void closeDialog() {
        if (mSoundwaveDelegate != null) {
            // The handler removes this fragment and passes "cancel" to the Cordova callback (removed
            // here first, the fragment would be detached before the handler could reach its manager).
            mSoundwaveDelegate.onSoundwaveComplete("cancel");
        }
    }
    //------------------------------------------------------------------------------------------------------
    // Config & Setup
    //------------------------------------------------------------------------------------------------------
    private void initWifiScanConfig() {
        // The receiver is registered on the activity, which is why onDetach unregisters it through
        // getActivity.
        mReceiver = new WiFiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.getActivity().registerReceiver(mReceiver, filter);
        mScanResults = new LinkedList<>();
        // Only one scan is requested at a time. onReceive clears the flag when results arrive.
        if (!mIsScanning) {
            mIsScanning = true;
            WifiManager wifiManager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
        }
    }

    /**
     * Reuses a help fragment already found under its tag. Otherwise it puts a new one into the
     * mLayoutId container, replacing whatever is there.
     */
    private void showHelpFragment() {
        VideoHelpFragment f = (VideoHelpFragment) getParentFragmentManager().findFragmentByTag(VideoHelpFragment.TAG);
        if (f == null) {
            f = VideoHelpFragment.newInstance(mDid, mLayoutId, mCordovaCallback);
            getParentFragmentManager().beginTransaction().replace(mLayoutId, f, VideoHelpFragment.TAG).commit();
        }
    }
    //------------------------------------------------------------------------------------------------------
    // WiFi Receiver
    //------------------------------------------------------------------------------------------------------
    public class WiFiReceiver extends BroadcastReceiver {
        /**
         * Clears mIsScanning before the permission check, so a denied ACCESS_FINE_LOCATION still
         * allows a later scan. In that case the soundwave never starts, and only the timer or the
         * close button can end the dialog.
         */
        public void onReceive(Context c, Intent intent) {
            mIsScanning = false;
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();

            // The same list instance is kept and refilled, so the posted runnable reads the latest
            // results.
            mScanResults.clear();
            mScanResults.addAll(scanResults);

            // Posting defers determineMode and initSoundwave until after onReceive returns, on
            // mHandler's thread. Mode is determined before the soundwave is initialised.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A scan that onDetach overtook finds no camera manager and is dropped.
                    if (mCameraManager == null) {
                        return;
                    }
                    mCameraManager.determineMode(mSsid, mScanResults);
                    mCameraManager.initSoundwave(mSsid, mPass, mDid, mSoundwaveDelegate);
                }
            });
        }
    }
    //------------------------------------------------------------------------------------------------------
    // Timer
    //------------------------------------------------------------------------------------------------------
    public class ConnectionTimer implements Runnable {
        /**
         * Ticks remaining. It is only touched from the single executor thread.
         */
        int count;

        ConnectionTimer(int seconds) {
            count = seconds;
        }

        public void run() {
            count--;
            Log.e(TAG, "count: " + count);

            // The count passes zero only once, so onCheckStatus fires a single time. The shutdown
            // inside the tick prevents later ticks.
            if (count == 0) {
                mExecutorService.shutdown();
                mSoundwaveDelegate.onCheckStatus();
            }
        }
    }
    //------------------------------------------------------------------------------------------------------
    // SoundwaveDelegateImpl
    //------------------------------------------------------------------------------------------------------
    public class SoundwaveDelegateImpl implements SoundwaveDelegate {

        /**
         * Callers may be the camera manager or the UI. Posting moves the fragment removal and the
         * callback onto mHandler's thread.
         */
        public void onSoundwaveComplete(String finalStatus) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CORDOVA_STATUS_READY;
            msg.obj = finalStatus;
            mHandler.sendMessage(msg);
        }

        public void onConfigOKCalled() {
            Log.e(TAG, "onConfigOKCalled");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CONFIG_OK;
            // Fixed success status passed through MSG_CONFIG_OK.
            msg.obj = "ok";
            mHandler.sendMessage(msg);
        }

        public void onTaskFinished() {
            Log.e(TAG, "onTaskFinished; task finished without callback");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TASK_DONE;
            // Sets no obj because the MSG_TASK_DONE case always reports "check".
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCheckStatus() {
            Log.e(TAG, "onCheckStatus");
            // Called from the timer thread when the countdown reaches zero.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TASK_DONE;
            msg.obj = "check";
            mHandler.sendMessage(msg);
        }

    }
    //------------------------------------------------------------------------------------------------------
    // Help fragment
    //------------------------------------------------------------------------------------------------------
    public static class VideoHelpFragment extends Fragment implements View.OnClickListener {
        public static final String TAG = "VideoHelpFragment";
        String mDid;
        int mLayoutId;
        CordovaSoundwaveCallback mCordovaCallback;

        /**
         * Replaces whatever fragment currently sits in the mLayoutId container and registers the
         * new one under the given tag.
         */
        private void replaceFragment(Fragment replaceFragment, String fragmentTAG) {
            getParentFragmentManager().beginTransaction().replace(mLayoutId, replaceFragment, fragmentTAG).commit();
        }

        /**
         * Passes along the same device id, container and callback, so a retry started from the
         * help screen reports to the same Cordova callback.
         */
        public static VideoHelpFragment newInstance(String did, int layoutId, CordovaSoundwaveCallback callback) {
            VideoHelpFragment fragment = new VideoHelpFragment();
            fragment.mDid = did;
            fragment.mLayoutId = layoutId;
            fragment.mCordovaCallback = callback;
            return fragment;
        }


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.video_help_fragment, container, false);
            view.findViewById(R.id.video_dialog_close).setOnClickListener(this);
            view.findViewById(R.id.video_dialog_try_again).setOnClickListener(this);
            return view;
        }

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.video_dialog_try_again) {
                // If no VideoDialogFragment is registered under its tag, a new one takes the
                // container. Otherwise this help fragment only removes itself.
                VideoDialogFragment f = (VideoDialogFragment) getParentFragmentManager().findFragmentByTag(VideoDialogFragment.TAG);
                if (f == null) {
                    f = VideoDialogFragment.newInstance(mDid, mLayoutId, mCordovaCallback);
                    replaceFragment(f, VideoDialogFragment.TAG);
                } else {
                    getParentFragmentManager().beginTransaction().remove(this).commit();
                }
            } else if (id == R.id.video_dialog_close && mCordovaCallback != null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
                mCordovaCallback.onSoundwaveStatusReadyForCordova("cancel");
            }
        }
    }
}
