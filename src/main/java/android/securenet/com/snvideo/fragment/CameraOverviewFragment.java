/*
 * Shows one camera: a live P2P video feed with a running date, a pager with a constant-recordings
 * tab and an event-recordings tab, and a landscape container for full-screen live view and
 * playback. The arguments set up the account and the camera. A P2PCameraManager owns the
 * connection and its first CamObj, and camera replies come back here through the listener
 * interfaces this class implements. Manager messages reach the tab fragments through a Handler
 * that relays them to an Observable the tabs observe. Device IDs containing "snp" get the live
 * feed and both tabs, while other devices see only the events tab in portrait; constant recordings
 * play through the camera's playback calls and event clips through a MediaPlayer drawn on the
 * container's surface.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventArchiveRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.CameraContainerLand;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.google.android.material.tabs.TabLayout;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_DEVICE_VERSION_RESP;
import com.fenbedor.norvibex.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

/**
 * Each implemented interface is a callback set that this instance registers for: the landscape
 * container's delegate, the manager's record listener, the tabs' item delegate, the surface
 * callback, the calendar listener, and the CamObj date-time and version listeners.
 */
public class CameraOverviewFragment extends Fragment implements View.OnClickListener
        , CameraContainerLand.CameraContainerDelegate, P2PCameraManager.OnMessageReceivedListener
        , VideoItemDelegate, SurfaceHolder.Callback, CalendarDialogFragment.OnDateChosenListener
        , CamObj.OnGetDateTimeReceivedListener, CamObj.OnVersionInfoReceivedListener {

    public static final String TAG = "CameraOverviewFragment";

    public static final String ARG_KEY_DID = "arg_key_did";
    public static final String ARG_KEY_USER = "arg_key_user";
    public static final String ARG_KEY_PWD = "arg_key_pwd";
    public static final String ARG_KEY_LABEL = "arg_key_label";
    public static final String ARG_KEY_ID = "arg_key_id";
    public static final String ARG_KEY_JID = "arg_key_jid";
    public static final String ARG_ACC_ID_NEW = "arg_acc_id_new";
    public static final String ARG_KEY_BASE_URI = "arg_key_base_uri";
    public static final String ARG_RES_ID = "arg_res_id";

    private static final int TAB_COUNT = 2;
    /**
     * Static, so every instance shares it; onCreate fills it from string resources, and the index
     * is the pager position read by getPageTitle.
     */
    private static final String[] mTabTitles = new String[TAB_COUNT];

    /**
     * Message codes matched in the relaying handler: the empty and list codes send fixed strings
     * to the observers, and the filtered code passes msg.obj through unchanged.
     */
    public static final int MSG_EMPTY = 0x1337;
    public static final int MSG_LIST = 0x1338;
    public static final int MSG_EVENT_FILTERED = 0x133A;

    /**
     * Orientation the activity had requested before this fragment forced any; onDetach restores
     * it, since playback and non-"snp" devices change it.
     */
    private int mOriginalOrientation;

    private TextView mTextViewDate;
    private TextView mTextViewLocation;
    private CameraContainerLand mCamContainer;
    private TouchedView mTouchedView;
    private TimeUpdateTask mTimeUpdateTask;
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;
    private FragmentAdapter mFragmentAdapter;
    private ViewPager mViewPager;
    private DatePickerDialog mDateDialog;
    /**
     * Gates TimeUpdateTask: once onDetach sets it false, the clock task neither updates the text
     * nor reschedules itself.
     */
    private boolean mTimeEnabled = true;
    private boolean mAudioEnabled;
    private boolean mMicEnabled;

    private String mDid;
    private String mUser;
    private String mPwd;
    private String mLabel;
    private String mId;
    private String mAccountIdNew;

    /**
     * Container view ID in the parent fragment manager where the video settings fragment is added.
     */
    private int mParentResId;

    private P2PCameraManager mCameraManager;
    // Forwards camera manager messages to the tab fragments observing mObservable
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each branch calls setChanged first, because Observable.notifyObservers does nothing
            // unless the changed flag is set.
            if (msg.what == MSG_EMPTY) {
                mObservable.setChanged();
                mObservable.notifyObservers("empty");
            } else if (msg.what == MSG_LIST) {
                mObservable.setChanged();
                mObservable.notifyObservers("list_items");
            } else if (msg.what == MSG_EVENT_FILTERED) {
                mObservable.setChanged();
                mObservable.notifyObservers(msg.obj);
            }
        }
    };
    private MediaPlayer mMediaPlayer;
    private P2PObservable mObservable = new P2PObservable();
    /**
     * Constant recording now playing on the camera, or null in live mode; the seek and play
     * callbacks read its file path.
     */
    private ConstantRemoteRecording mCurrentItem;
    /**
     * Last position from a camera timestamp or a seek, used as the start offset when paused
     * playback resumes.
     */
    private int mCurrentTime;
    /**
     * Set in onPause only when live video was running, so onResume restarts video only in that
     * case.
     */
    private boolean mVideoWasPlaying = false;

    private RelativeLayout mCamFeed;
    private RelativeLayout mDateCont;

    /**
     * Static, so a value set through setDebugPostURL reaches every instance created later;
     * onCreate hands it to the manager only when it is non-null.
     */
    private static String DEBUG_POST_URL;

    /**
     * Packs every parameter into the arguments Bundle so it survives fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static CameraOverviewFragment newInstance(int resId, String did, String user, String pwd
            , String label, String id, String accIdNew, String jSessionId, String uri) {
        CameraOverviewFragment fragment = new CameraOverviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY_DID, did);
        arguments.putString(ARG_KEY_USER, user);
        arguments.putString(ARG_KEY_PWD, pwd);
        arguments.putString(ARG_KEY_LABEL, label);
        arguments.putString(ARG_KEY_ID, id);
        arguments.putString(ARG_KEY_JID, jSessionId);
        arguments.putString(ARG_ACC_ID_NEW, accIdNew);
        arguments.putString(ARG_KEY_BASE_URI, uri);
        arguments.putInt(ARG_RES_ID, resId);
        arguments.putInt(ARG_RES_ID, resId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Takes effect only for instances whose onCreate runs after this call, because onCreate reads
     * the field once.
     */
    public void setDebugPostURL(String url) {
        DEBUG_POST_URL = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refilled on each onCreate because the array is static and the resource strings follow
        // the current configuration.
        mTabTitles[0] = getString(R.string.constant);
        mTabTitles[1] = getString(R.string.events);
        Bundle arguments = getArguments();

        // Captured before this fragment changes orientation, so it holds the activity's own
        // setting.
        mOriginalOrientation = getActivity().getRequestedOrientation();
        if (arguments != null) {
            mDid = arguments.getString(ARG_KEY_DID);
            mUser = arguments.getString(ARG_KEY_USER);
            mPwd = arguments.getString(ARG_KEY_PWD);
            mLabel = arguments.getString(ARG_KEY_LABEL);
            mId = arguments.getString(ARG_KEY_ID);
            mAccountIdNew = arguments.getString(ARG_ACC_ID_NEW);
            mParentResId = arguments.getInt(ARG_RES_ID);
            // HttpUtil.BASE_URI and J_SESSION_ID are static, so these arguments change the values
            // seen by every HttpUtil user; event playback later sends J_SESSION_ID as a cookie.
            HttpUtil.BASE_URI = arguments.getString(ARG_KEY_BASE_URI);
            HttpUtil.J_SESSION_ID = arguments.getString(ARG_KEY_JID);
        }

        // The manager receives the relaying handler created with the field, before mHandler is
        // replaced below.
        mCameraManager = new P2PCameraManager(getActivity(), mId, mHandler);
        if (DEBUG_POST_URL != null) {
            mCameraManager.setDebugPostURL(DEBUG_POST_URL);
        }

        // Starts CallbackService and points its LAN search and event interfaces at this manager,
        // so device callbacks are routed to it.
        Intent calbackIntent = new Intent();
        calbackIntent.setClass(getActivity(), CallbackService.class);
        getActivity().startService(calbackIntent);

        CallbackService.setLANSearchInterface(mCameraManager);
        CallbackService.setEventInterface(mCameraManager);
        mCameraManager.setRecordListener(this);
        // From here on mHandler is a plain Handler that only schedules TimeUpdateTask; the
        // relaying handler is the one passed to the manager above.
        mHandler = new Handler();
        // Collects only the permissions not yet granted and requests them together under request
        // code 1; nothing is requested when all are already granted.
        List<String> allPerm = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            allPerm.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allPerm.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!allPerm.isEmpty()) {
            String[] allPermArray = allPerm.toArray(new String[0]);
            for (int i = 0; i < allPermArray.length; i++) {
                Log.e(TAG, "The item of permission array " + allPermArray[i]);
            }
            ActivityCompat.requestPermissions(getActivity(),
                    allPermArray, 1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates through an AppCompat-themed context so the layout's AppCompat widgets get a
        // matching theme.
        Context ctx = new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat);
        LayoutInflater localInflater = LayoutInflater.from(ctx);

        View v = localInflater.inflate(R.layout.cam_overview_fragment_layout, container, false);

        mViewPager = v.findViewById(R.id.cam_overview_viewpager);
        mTextViewDate = v.findViewById(R.id.cam_overview_date);
        mTextViewLocation = v.findViewById(R.id.cam_overview_location);
        mTouchedView = v.findViewById(R.id.cam_overview_camera_feed);
        mTabLayout = v.findViewById(R.id.cam_overview_tab_layout);
        mProgressBar = v.findViewById(R.id.cam_overview_progress);

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Only "snp" devices, matched case-insensitively, connect for live video; the progress bar
        // shows until onConnect swaps it for the feed.
        if (mDid.toLowerCase().contains("snp")) {
            v.findViewById(R.id.cam_overview_calendar_button).setOnClickListener(this);

            mCameraManager.connect(mDid, mUser, mPwd, mLabel);
            mTouchedView.attachCamera(mCameraManager.mCamObjs[0]);
            mProgressBar.setVisibility(View.VISIBLE);
            mTouchedView.setVisibility(View.INVISIBLE);
        } else {
            v.findViewById(R.id.cam_overview_calendar_button).setVisibility(View.GONE);
        }

        mDateCont = v.findViewById(R.id.cam_overview_date_cont);

        mCamFeed = v.findViewById(R.id.cam_overview_camera_feed_cont);
        ViewGroup.MarginLayoutParams mCamFeedParams = (ViewGroup.MarginLayoutParams) mCamFeed.getLayoutParams();
        ViewGroup.MarginLayoutParams mViewPagerParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();

        // Both margins stay 0 below API 29 or when no insets are available, so the feed and the
        // pager then sit flush with the window edges.
        float navHeightPx = 0;
        float statHeightPx = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Context appCtx = getActivity().getApplicationContext();

            Resources res = appCtx.getResources();

            WindowInsets insets = getActivity().getWindow().getDecorView().getRootWindowInsets();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && insets != null) {
                float topPx = 0;
                float bottomDp = 0;
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    topPx = cutout.getSafeInsetTop();
                    bottomDp = cutout.getSafeInsetBottom();
                }
                Insets sysInsets = insets.getSystemWindowInsets();

                // For each edge, uses the larger of the display cutout inset and the system bar
                // inset.
                topPx = Math.max(topPx, sysInsets.top);
                bottomDp = Math.max(bottomDp, sysInsets.bottom);

                navHeightPx = bottomDp;
                bottomDp = bottomDp / res.getDisplayMetrics().density;

                Log.d("INSET", "!!!!!!!!!!!!!!!  " + topPx + " !!!!!!!!!!" + bottomDp  + " !!!!!");

                // At density 2.0 with a 48 px top and a 96 px bottom inset, the feed's top margin
                // is 48 + 44 * 2 = 136 px, the pager's bottom margin is 96 + 60 * 2 = 216 px, and
                // the logged bottom value is 96 / 2 = 48 dp.
                statHeightPx = topPx + ((44 * res.getDisplayMetrics().density));
                navHeightPx = navHeightPx + ((60 * res.getDisplayMetrics().density));

            }
        }
        mCamFeedParams.setMargins(0, Math.round(statHeightPx), 0, 0);
        mViewPagerParams.setMargins(0, 0, 0, Math.round(navHeightPx));

        mViewPager.setLayoutParams(mViewPagerParams);
        mViewPager.requestLayout();
        mCamFeed.setLayoutParams(mCamFeedParams);
        mCamFeed.requestLayout();

        // The landscape container is inflated with the original inflater and added on top of the
        // root view; its own TouchedView is attached to the same CamObj as the portrait feed, so
        // both show one stream.
        mCamContainer = (CameraContainerLand) inflater.inflate(R.layout.cam_container_land, container, false);
        mCamContainer.getTouchedView().attachCamera(mCameraManager.mCamObjs[0]);
        mCamContainer.setLabel(mLabel);
        mCamContainer.setDelegate(this);
        // The camera sends date-time and version replies to this fragment and timestamps to the
        // container.
        mCameraManager.mCamObjs[0].addDateTimeListener(this);
        mCameraManager.mCamObjs[0].setVersionListener(this);
        ((ViewGroup) v).addView(mCamContainer);
        mCameraManager.mCamObjs[0].setTimestampListener(mCamContainer);

        // Sets view visibility for the starting orientation; onConfigurationChanged repeats this
        // on each rotation.
        int orientation = getResources().getConfiguration().orientation;
        checkOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE);

        mCamContainer.getSurfaceView().getHolder().addCallback(this);

        // Static call that starts the LAN search for cameras.
        CamObj.startSearchInLAN();

        // For non-"snp" devices: hide the live parts, hide the first tab's header in the tab
        // strip, open the events tab and lock the screen in portrait.
        if (!mDid.toLowerCase().contains("snp")) {
            mCamContainer.hideOptions();
            mCamFeed.setVisibility(View.INVISIBLE);
            mDateCont.setVisibility(View.INVISIBLE);

            ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);

            mViewPager.setCurrentItem(1);
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(3, 3);
            layoutParams.setMargins(0, 355, 0, 0);

            mTabLayout.setLayoutParams(layoutParams);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return v;
    }

    /**
     * Teardown order: stop audio and video before disconnecting, unregister the listeners this
     * fragment and its tabs set on the manager and camera, then restore the original orientation.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mTimeEnabled = false;
        resetMediaPlayer();
        mTouchedView.deattachCamera();
        mCamContainer.getTouchedView().deattachCamera();
        mCameraManager.mCamObjs[0].stopAudio();
        mCameraManager.mCamObjs[0].stopVideo();

        mCameraManager.mCamObjs[0].disconnectDev();
        mCameraManager.setRecordListener(null);
        // the constant recordings tab's download and delete listeners, which it set on the camera
        mCameraManager.mCamObjs[0].setDownloadRemoteRecListener(null);
        mCameraManager.mCamObjs[0].setDeleteRemoteRecListener(null);

        mCameraManager.mCamObjs[0].clearDateListeners();
        mCameraManager = null;

        mViewPager = null;

        getActivity().setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * Stops live video while paused and remembers that it ran, so onResume restarts only what was
     * running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCameraManager.mCamObjs[0].isStartVideo()) {
            mCameraManager.mCamObjs[0].stopVideo();
            mVideoWasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoWasPlaying) {
            mCameraManager.mCamObjs[0].startVideo();
            mVideoWasPlaying = false;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cam_overview_calendar_button) {
            showCalendarFragment();
        }
    }

    /**
     * nSecToNow is in seconds; multiplying by the long 1000L keeps the product from overflowing
     * int. The camera's date then drives the recording list request and restarts the clock.
     */
    @Override
    public void onGetDateTimeReceived(MSG_GET_DATETIME_RESP msg) {
        Calendar calendar = Calendar.getInstance();

        long millis = msg.getnSecToNow() * 1000L;
        Date date = new Date(millis);

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthText = String.format(Locale.getDefault(), "%02d", month);
        String dayText = String.format(Locale.getDefault(), "%02d", day);

        // The key is the year followed by a two-digit month and day: month 3 and day 7 become "03"
        // and "07", so year Y gives the int Y0307.
        mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(year
                        + monthText + dayText), 3, 1, 1000);

        // Removes the pending tick first so only one clock task runs.
        if (mTimeUpdateTask != null) mHandler.removeCallbacks(mTimeUpdateTask);

        mTimeUpdateTask = new TimeUpdateTask(date);
        mHandler.post(mTimeUpdateTask);
    }

    /**
     * Switches the container to playback of a constant recording on the camera: stops live video,
     * forces landscape, fills the start, end and length fields, then starts playback at offset 0.
     */
    @Override
    public void onConstantVideoPlayback(ConstantRemoteRecording item) {
        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // The millisecond difference is cast to int before dividing, so a 90,000 ms recording
        // gives a length of 90 seconds.
        int duration = (int) (item.getEndTime().getTime() - item.getStartTime().getTime()) / 1000;

        mCamContainer.setStartTime(formatter.format(item.getStartTime()));
        mCamContainer.setEndTime(formatter.format(item.getEndTime()));
        mCamContainer.setLength(duration);
        mCamContainer.setPlaybackModeEnabled(true);
        mCameraManager.mCamObjs[0].startPlayback(0, 0, item.getFilePath());
        mCamContainer.resetSeekBar();
        mCurrentItem = item;
    }

    /**
     * Each branch plays the item's first URL, sending the session ID as a Cookie header; any
     * failure in setup or prepareAsync releases the player, shows a toast and returns before the
     * orientation or container changes.
     */
    @Override
    public void onEventVideoPlayback(EventArchiveRecording item) {

        if (mDid.toLowerCase().contains("snp")) {
            try {
                setupMediaPlayer();

                Uri videoUri = Uri.parse(item.mItems.get(0));
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("Cookie", "JSESSIONID=" + HttpUtil.J_SESSION_ID + "\r\n");
                mMediaPlayer.setDataSource(getActivity(), videoUri, headers);

                try {
                    // prepareAsync() returns at once; the OnPreparedListener set in setupMediaPlayer
                    // starts playback when the player is ready.
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    onEventPlaybackFailed();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                onEventPlaybackFailed();
                return;
            }

            // Orientation and playback mode change only after preparation has started; the mode
            // switch is posted so it runs on the container's UI queue after this call returns.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mCamContainer.post(new Runnable() {
                @Override
                public void run() {
                    mCamContainer.setPlaybackModeEnabled(true, true);
                    mCamContainer.resetSeekBar();
                }
            });

        }

        if (!mDid.toLowerCase().contains("snp")) {
            try {
                setupMediaPlayer();

                Uri videoUri = Uri.parse(item.mItems.get(0));
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("Cookie", "JSESSIONID=" + HttpUtil.J_SESSION_ID + "\r\n");
                mMediaPlayer.setDataSource(getActivity(), videoUri, headers);

                try {
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    onEventPlaybackFailed();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                onEventPlaybackFailed();
                return;
            }

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mCamContainer.post(new Runnable() {
                @Override
                public void run() {
                    mCamContainer.setPlaybackModeEnabled(true, true);
                    mCamContainer.resetSeekBar();
                }
            });

        }
    }

    /**
     * On the constant tab the calendar opens without data; on the events tab it receives the
     * manager's event recordings.
     */
    private void showCalendarFragment() {
        CalendarDialogFragment calendarDialogFragment;

        if (mViewPager.getCurrentItem() == 0) {
            calendarDialogFragment = CalendarDialogFragment.newInstance(this);
        } else {
            calendarDialogFragment = CalendarDialogFragment.newInstance(this
                    , mCameraManager.getEventRecordings());
        }

        calendarDialogFragment.show(getParentFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * Runs once the connection is up: reveals the feed, then requests parameters, version,
     * date-time and the recording list for today by the phone's clock. onGetDateTimeReceived asks
     * again with the camera's own date.
     */
    @Override
    public void onConnect() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthText = String.format(Locale.getDefault(), "%02d", month);
        String dayText = String.format(Locale.getDefault(), "%02d", day);

        mProgressBar.setVisibility(View.INVISIBLE);
        mTouchedView.setVisibility(View.VISIBLE);

        mCameraManager.mCamObjs[0].getCameraParam();
        mCameraManager.mCamObjs[0].getVersionInfo();
        mCameraManager.mCamObjs[0].getDateTime();
        mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(year
                        + monthText + dayText), 3, 1, 1000);
    }

    @Override
    public void onConnectError() {

    }

    /**
     * On tab 0, the list is reloaded from the camera: clear it, set the time filter, tell the tabs
     * through an ObserverMessage, then request the chosen day. On tab 1, the manager filters event
     * recordings with no camera request.
     */
    @Override
    public void onDateChosen(int year, int month, int day, int hours, int minutes) {
        mDateDialog = null;
        if (mViewPager.getCurrentItem() == 0) {
            mCameraManager.clearConstantRecordingList();

            String monthText = String.format(Locale.getDefault(), "%02d", month);
            String dayText = String.format(Locale.getDefault(), "%02d", day);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            // month runs 1 to 12, Calendar.MONTH 0 to 11; hours run 0 to 23
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);

            Log.d("TATATATA", "!!!!!!!!!!!!! " + calendar.getTime().toString());

            mCameraManager.setConstantRecTimeFilter(calendar.getTime());
            mObservable.setChanged();
            mObservable.notifyObservers(new P2PCameraManager.ObserverMessage(true, false));

            mCameraManager.mCamObjs[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(year
                            + monthText + dayText), 3, 1, 1000);
        } else {
            mCameraManager.filterEventRecordings(year, month, day, hours, minutes);
        }
    }

    /**
     * Configures the container buttons by product mode; View.post runs this on the UI thread.
     */
    @Override
    public void onVersionInfoReceived(MSG_GET_DEVICE_VERSION_RESP msg) {
        mCamContainer.post(() -> {
            mCamContainer.configureButtons(msg.getProductMode());
        });
    }

    /**
     * Looks the fragment up by tag so repeated taps do not stack settings fragments; adding it to
     * the back stack lets Back remove it.
     */
    @Override
    public void onOptionsClicked() {
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment frag = fragmentManager.findFragmentByTag(VideoSettingsMasterFragment.TAG);

        if (frag == null) {
            frag = VideoSettingsMasterFragment.newInstance(mCameraManager);

            fragmentManager.beginTransaction().add(mParentResId, frag
                    , VideoSettingsMasterFragment.TAG).addToBackStack(VideoSettingsMasterFragment.TAG).commit();
        }
    }

    /**
     * Leaves playback: stops constant playback if any, restarts live video, releases the
     * MediaPlayer and resets the seek bar; non-"snp" devices, which have no live view, are locked
     * back in portrait.
     */
    @Override
    public void onBackClicked(boolean fromEvent) {
        mCamContainer.setPlaybackModeEnabled(false, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();
        if (mCurrentItem != null) mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        mCameraManager.mCamObjs[0].startVideo();
        mCurrentItem = null;

        resetMediaPlayer();
        mCamContainer.resetSeekBar();

        if (!mDid.toLowerCase().contains("snp")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Same steps as onBackClicked, but the orientation stays unspecified for every device.
     */
    @Override
    public void onLiveClicked() {
        mCamContainer.setPlaybackModeEnabled(false, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mCameraManager.mCamObjs[0].stopVideo();
        mCameraManager.mCamObjs[0].stopVideo();
        if (mCurrentItem != null) mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        mCameraManager.mCamObjs[0].startVideo();
        mCurrentItem = null;

        resetMediaPlayer();
        mCamContainer.resetSeekBar();
    }

    @Override
    public void onVideoBack() {

    }

    @Override
    public void onVideoForward() {

    }

    /**
     * Keeps the latest camera timestamp so a resume after a pause starts from there.
     */
    @Override
    public void onTimestampReceived(int time) {
        mCurrentTime = time;
    }

    /**
     * Seeks by stopping playback and restarting it at the new position; mCurrentItem is set by
     * onConstantVideoPlayback.
     */
    @Override
    public void onNewProgress(int progress) {
        mCurrentTime = progress;
        mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        mCameraManager.mCamObjs[0].startPlayback(0, progress, mCurrentItem.getFilePath());
    }

    /**
     * Pausing stops playback; resuming restarts it at mCurrentTime, the last timestamp or seek
     * received.
     */
    @Override
    public void onPlayClicked(boolean isPaused) {
        if (isPaused) {
            mCameraManager.mCamObjs[0].stopPlayback(mCurrentItem.getFilePath());
        } else {
            mCameraManager.mCamObjs[0].startPlayback(0, mCurrentTime, mCurrentItem.getFilePath());
        }
    }

    /**
     * The player draws into the container's surface only while the surface exists; an
     * IllegalStateException from setDisplay is caught and logged.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        try {
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(mCamContainer.getSurfaceView().getHolder());
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * Detaches the player so it stops drawing to a surface that is going away.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        try {
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    @Override
    public void onVolumeClicked(boolean isEnabled) {
        // Only records the state; audio itself is driven by the calls below.
        mAudioEnabled = isEnabled;
        if (isEnabled) {
            mCameraManager.mCamObjs[0].startAudio();
        } else {
            mCameraManager.mCamObjs[0].stopAudio();
        }
    }

    /**
     * Talk starts or stops only when RECORD_AUDIO is granted; otherwise the permission is
     * requested and the user has to tap again after granting it.
     */
    @Override
    public void onMicrophoneClicked(boolean isEnabled) {
        Log.e(TAG, "Microphone is clicked method");
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Microphone permission is granted");
            mMicEnabled = isEnabled;
            if (isEnabled) {
                Log.e(TAG, "Microphone is clicked method true");
                mCameraManager.mCamObjs[0].startTalk();
            } else {
                Log.e(TAG, "Microphone is clicked method false");
                mCameraManager.mCamObjs[0].stopTalk();
            }
        } else {
            Log.e(TAG, "Microphone permission is not granted");
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Microphone permission is not granted inside if statement ");
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }

    /**
     * Requests the storage permissions; the snapshot flag is set in the launcher callback only
     * after both are granted.
     */
    @Override
    public void onSnapClicked() {

        Log.e(TAG, "onSnapClicked ");

        String[] permissions = new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

        onSnapActivityResultLauncher.launch(permissions);
    }

    /**
     * Registered in the field initializer, during construction, because registerForActivityResult
     * must be called before the fragment is created.
     */
    private ActivityResultLauncher<String[]> onSnapActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    Log.e("activityResultLauncher", result.toString());

                    // Granted only if every requested permission was granted
                    boolean isPermissionGranted = true;
                    for (Map.Entry<String, Boolean> item : result.entrySet()) {
                        if (isPermissionGranted && item.getValue()) {
                            isPermissionGranted = true;
                        } else {
                            isPermissionGranted = false;
                        }

                    }
                    if (isPermissionGranted) {
                        CamObj cam = mCameraManager.mCamObjs[0];
                        // Sets the static snapshot flag on CamObj; the toast reports it right
                        // away.
                        CamObj.isTakepic = true;

                        Toast.makeText(getActivity(), getResources().getString(R.string.ptz_takepic_ok), Toast.LENGTH_LONG).show();
                    }
                }
            });

    @Override
    public void onVideoItemsFiltered() {

    }

    /**
     * Returns the bitmap the container's TouchedView currently shows, or null if the container or
     * that view is missing; the drawable is cast to BitmapDrawable.
     */
    public Bitmap getLastFrame() {
        if (mCamContainer != null && mCamContainer.getTouchedView() != null) {
            BitmapDrawable draw = (BitmapDrawable) mCamContainer.getTouchedView().getDrawable();

            return draw.getBitmap();
        }
        return null;
    }

    /**
     * Releases any earlier player first, so at most one exists. The prepared listener starts
     * playback, the error listener shows a toast, and buffering in live mode stops the clip.
     */
    private void setupMediaPlayer() {
        resetMediaPlayer();
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                Log.e(TAG, "onBufferingUpdate | percent: " + percent);

                // Stops the event clip if the container has returned to live mode while it
                // buffers.
                if (mCamContainer.isLive()) {
                    try {
                        mMediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e(TAG, "onInfo | what: " + what + " extra: " + extra);
                return false;
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e(TAG, "onError | what: " + what + " extra: " + extra);
                Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_LONG).show();
                // Returning false makes MediaPlayer also call the completion listener after an
                // error.
                return false;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.e(TAG, "onCompletion");

            }
        });

    }


    /**
     * Stops only when playing, then resets and releases; setting the field to null makes later
     * calls and the surface callbacks skip the player.
     */
    private void resetMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void onEventPlaybackFailed() {
        resetMediaPlayer();
        Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_LONG).show();
    }

    /**
     * Landscape shows the container full screen over the portrait views. Portrait stops talk if it
     * was on, resets the container's buttons and hides the container.
     */
    private void checkOrientation(boolean landscape){
        if (landscape) {
            mCamContainer.setVisibility(View.VISIBLE);

            mDateCont.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
            mTabLayout.setVisibility(View.INVISIBLE);
            mTouchedView.setVisibility(View.INVISIBLE);
        } else {
            if (mMicEnabled) {
                mMicEnabled = false;
                mCameraManager.mCamObjs[0].stopTalk();
            }

            mCamContainer.resetButtons();
            mCamContainer.setVisibility(View.INVISIBLE);

            mDateCont.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            mTouchedView.setVisibility(View.VISIBLE);
            mTabLayout.requestLayout();
        }
    }

    /**
     * Redeclares the protected setChanged so the enclosing class can call it; it stays
     * synchronized like the base method.
     */
    private class P2PObservable extends Observable {

        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Keeps weak references to the two tab fragments so getItem reuses live ones; each newly
     * created tab is added as an observer of mObservable.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        WeakReference<Fragment> constantFragRef;
        WeakReference<Fragment> eventFragRef;

        FragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            if (position == 0) {
                if (constantFragRef != null && constantFragRef.get() != null) {
                    frag = constantFragRef.get();
                } else {
                    frag = ConstantCameraTabFragment.newInstance(mCameraManager, CameraOverviewFragment.this);
                    mObservable.addObserver((ConstantCameraTabFragment) frag);
                }
            } else {
                if (eventFragRef != null && eventFragRef.get() != null) {
                    frag = eventFragRef.get();
                } else {
                    frag = EventCameraTabFragment.newInstance(mCameraManager, CameraOverviewFragment.this, mId);
                    mObservable.addObserver((EventCameraTabFragment) frag);
                }
            }
            return frag;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass may return a fragment restored by the fragment manager instead of one
            // from getItem; storing it here lets getItem return that same instance later.
            Object obj = super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    if (constantFragRef == null || constantFragRef.get() == null) {
                        constantFragRef = new WeakReference<>((Fragment) obj);
                    }
                    break;
                case 1:
                    if (eventFragRef == null || eventFragRef.get() == null) {
                        eventFragRef = new WeakReference<>((Fragment) obj);
                    }
                    break;
            }

            return obj;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    /**
     * Local clock: starts from the camera's time and adds one second per tick, without asking the
     * camera again.
     */
    private class TimeUpdateTask implements Runnable {

        Calendar calendar;
        final SimpleDateFormat formatter;

        public TimeUpdateTask(Date date) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            formatter = new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a", Locale.getDefault());
        }

        @Override
        public void run() {
            if (mTimeEnabled) {
                // The first run adds a second at once, so the display starts one second after the
                // received time.
                calendar.add(Calendar.SECOND, 1);
                Date now = calendar.getTime();
                mTextViewDate.setText(formatter.format(now));
                // Reschedules itself every 1000 ms on mHandler for as long as mTimeEnabled is
                // true.
                mHandler.postDelayed(this, 1000);
            }
        }
    }

}
