/*
 * Shows one camera's alerts as a pinned-header list with one section per day, and reacts when an
 * alert is tapped. The device uid comes from the fragment arguments. initMessage refreshes the
 * alert store for the viewable window, fetches the list of alert days, then calls
 * requestAlertInfos to read one day at a time, counting dayPosition down from the last index.
 * Further days load when the list is scrolled to its bottom or a header arrow points past the
 * loaded sections. A tapped alert opens the player for photos, downloads and plays video clips, or
 * asks the host to seek the live camera to the alert time.
 */
package com.syvolin.alertui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ants360.yicamera.mp4recorder.MP4Recorder;
import com.bumptech.glide.request.RequestOptions;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.CommonObserver;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.listener.PlayerInteractionListener;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.util.ImageLoadTask;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.alertmodel.Alert;
import com.syvolin.yicamerasdkcore.alertmodel.AlertRepo;
import com.syvolin.yicamerasdkcore.bean.VideoInfo;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.glide.GlideUtils;
import com.syvolin.yicamerasdkcore.util.DateUtil;
import com.syvolin.yicamerasdkcore.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own header-arrow listener and scroll listener; the scroll callback drives day-by-day
 * loading of older sections.
 */
public class PlayerMessageFragment extends BaseFragment
    implements PinnedHeaderListView.HeaderClickListener, AbsListView.OnScrollListener {
    private final static String TAG = "PlayerMessageFragment";

    /**
     * Looked up by uid in initMessage and again after state restore; when it is null or lacks view
     * permission, nothing loads and the empty view shows.
     */
    private DeviceInfo deviceInfo;

    /**
     * Host that seeks playback and reports recording or player errors; it may be null, so each use
     * checks it first.
     */
    private PlayerInteractionListener mInteractionListener;

    /**
     * Appended to a compact day string to build that day's first and last second before conversion
     * to milliseconds.
     */
    private final static String CALENDAR_START_TIME = "000000";
    private final static String CALENDAR_END_TIME = "235959";

    /**
     * Category filter passed to getAlertDays; onCreateView resets it to the single all-messages
     * category.
     */
    private final List<Integer> categories = new ArrayList<>();

    private ListViewAdapter adapter;

    /**
     * Sections the adapter reads directly; each finished day load replaces this reference with a
     * new list.
     */
    private List<AlertSection> alertSectionList = new ArrayList<>();
    /**
     * Flat list of every alert loaded so far, in load order; fillAlertSection rebuilds the
     * sections from it.
     */
    private List<Alert> alertInfoList = new ArrayList<>();

    private PinnedHeaderListView listView;
    private View emptyView;
    /**
     * True only while no day request is running; onScroll checks it so the bottom of the list does
     * not start a second request.
     */
    private boolean isLoadFinish;
    /**
     * Set when a header arrow asks for a day that is not loaded yet; the load callback then
     * scrolls to that section and clears it.
     */
    private boolean isSectionLoad;
    /**
     * Alert last handed to the player; resume removes it from the list if the player reported the
     * clip was deleted.
     */
    private Alert playAlertInfo = null;
    /**
     * Day strings from the store, reversed once after loading; indexed by dayPosition.
     */
    private List<String> mAlertDays;

    private int alertDaySize = 0;
    /**
     * Index in mAlertDays of the next day to load; it starts at the last index and drops by one
     * per finished load, so a negative value means every day is loaded.
     */
    private int dayPosition = -1;

    private long endMillionSeconds;
    private long startMillionSeconds;

    /**
     * item点击事件
     */
    private PinnedHeaderListView.OnItemClickListener onItemClickListener = new PinnedHeaderListView.OnItemClickListener() {
        // Order of checks: a running MP4 recording blocks the tap, then the network check, then
        // dispatch by alert kind. A tap that passes these checks marks the alert as clicked.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int group, int position, long id) {
            if (mInteractionListener != null && MP4Recorder.getInstance().isEncoding()) {
                mInteractionListener.showIsRecordingPrompt();
                return;
            }
            // Section and row come from the pinned list, so the adapter's sectioned getItem is
            // used. Without a network, only an alert whose video already finished downloading may
            // go on.
            Alert alertInfo = (Alert)adapter.getItem(group, position);
            //检测网络是否可用
            if (!getHelper().isNetAvailable() && alertInfo.getMDownloadTaskProgress() !=
                Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED()) {
                getHelper().showDialog(R.string.all_network_connectNetworkFailed);
                return;
            }
            // Photo alerts open the player with an empty file path. The G-sensor sub type is handled
            // like a video alert.
            if (alertInfo.getMCategory() == Alert.Companion.getCATEGORY_YI_TAKE_PHOTO_PICTURE()) {
                startPlayVideo("", alertInfo);
            } else if (alertInfo.isAlertVideoInfo() || alertInfo.getMYiSubType() == Alert.YI_SUBTYPE_G_SENSOR) {
                //视频消息监听
                videoClick(alertInfo);
            } else {
                //普通消息监听
                messageClick(alertInfo);
            }
            // Marks the alert read in memory and in the store, then redraws so getItemView
            // switches it to the read colour.
            alertInfo.setMIsClicked(1);
            AlertRepo.Companion.instance().updateAlerts(alertInfo);
            adapter.notifyDataSetChanged();
        }

        // Non-video alerts have no clip, so they seek the live camera history to the alert time.
        // Each check (network, player error, known device) shows its own message and stops.
        private void messageClick(Alert alertInfo) {
            Log.d(TAG, " messageClick");
            if (!getHelper().isNetAvailable()) {
                getHelper().showMessage(R.string.all_network_connectNetworkFailed);
                return;
            }
            if (mInteractionListener != null && mInteractionListener.isCameraPlayerError()) {
                getHelper().showMessage(R.string.camera_hint_noConnection);
                return;
            }
            if (deviceInfo == null) {
                getHelper().showMessage(R.string.others_noDevice);
                return;
            }

            seekCameraHistory(alertInfo.getMTime());
        }

        // Chooses by download state: start or restart a download, report one in progress, or play
        // a finished file. The callbacks persist the new state and then play the clip or fall back
        // to a history seek.
        private void videoClick(Alert alertInfo) {
            // Both callbacks return early once the activity is gone or finishing, so no dialog or
            // navigation starts on a dead screen.
            final AlertVideoDownload.VideoDownCallback videoDownCallback = new AlertVideoDownload.VideoDownCallback() {
                @Override
                public void downSucceed(Alert alertInfo, String videoLocalPath) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    dismissLoading();
                    alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED());
                    AlertRepo.Companion.instance().updateAlerts(alertInfo);

                    // Only the alert tapped most recently is played, so a slow download of an
                    // earlier tap does not open the player over a later one.
                    if (alertInfo.getMId().equals(latestAlertInfo.getMId()) && getActivity() != null &&
                        !getActivity().isFinishing()) {
                        startPlayVideo(videoLocalPath, alertInfo);
                    }
                }

                // A failed download is recorded as such and the user is moved to the camera
                // history at the alert time instead.
                @Override
                public void downFail(Alert alertInfo) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    dismissLoading();
                    alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE());
                    AlertRepo.Companion.instance().updateAlerts(alertInfo);
                    getHelper().showMessage(R.string.alert_hint_loadFailed);
                    seekCameraHistory(alertInfo.getMTime());
                }
            };

            // Remembered so downSucceed can tell whether this download still matches the latest
            // tap.
            latestAlertInfo = alertInfo;
            String videoLocalPath = alertInfo.getVideoLocalPath(getActivity());

            // On a non-Wi-Fi network the download still goes ahead; the user only gets a notice.
            if (alertInfo.isCanStartDownloadVideo()) {
                if (!getHelper().isNetAvailable()) {
                    getHelper().showMessage(R.string.all_network_connectNetworkFailed);
                    return;
                }
                showLoading();
                if (getHelper().isNonWifiNetwork()) {
                    getHelper().showMessage(R.string.network_noWifi);
                }
                // An expired link is refreshed from the server first, unless a refresh is already
                // marked as running. The progress is set to UPDATING_URL before the request so a
                // second tap does not start another one.
                if (alertInfo.isExpire() && alertInfo
                    .getMDownloadTaskProgress() != Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL()) {
                    getHelper().showMessage(R.string.alert_camera_hint_loading1);
                    alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL());
                    AlertRepo.Companion.instance().updateAlertFromServer(alertInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new CommonObserver<Alert>() {
                        @Override
                        public void onNext(Alert alert) {
                            // The refreshed alert has to equal the local one; if it does not, the
                            // tap counts as a failed load and no download starts.
                            if (!alert.equals(alertInfo)) {
                                dismissLoading();
                                alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE());
                                AlertRepo.Companion.instance().updateAlerts(alertInfo);
                                getHelper().showMessage(R.string.alert_hint_loadFailed);
                            } else {
                                // The download starts from the refreshed alert, so its new video
                                // URL and local path are used.
                                adapter.notifyDataSetChanged();
                                alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING());
                                AlertRepo.Companion.instance().updateAlerts(alertInfo);
                                //开始异步线程下载视频
                                String downloadPath = alert.getVideoLocalPath(getActivity());
                                new AlertVideoDownload(alert, videoDownCallback)
                                    .execute(alert.getMVideoUrl(), downloadPath);
                            }
                        }
                    });
                } else {
                    // With a link that is still valid, the download starts at once with the
                    // alert's current URL.
                    alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING());
                    getHelper().showMessage(R.string.alert_camera_hint_loading1);
                    //开始异步线程下载视频
                    videoLocalPath = alertInfo.getVideoLocalPath(getActivity());
                    new AlertVideoDownload(alertInfo, videoDownCallback)
                        .execute(alertInfo.getMVideoUrl(), videoLocalPath);
                }
            } else if (alertInfo.getMDownloadTaskProgress() ==
                Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING()) {
                // A download is already running for this alert, so only a hint is shown and
                // nothing new starts.
                getHelper().showMessage(R.string.alert_camera_hint_loading2);
            } else if (alertInfo.getMDownloadTaskProgress() ==
                Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED()) {
                // A finished state is trusted only while the file is still on disk.
                File videoFile = new File(videoLocalPath);
                if (videoFile.exists()) {
                    startPlayVideo(videoLocalPath, alertInfo);
                } else {
                    // The file was removed, so the state is reset to default and videoClick runs
                    // again to choose the download branch.
                    alertInfo.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT());
                    AlertRepo.Companion.instance().updateAlerts(alertInfo);
                    videoClick(alertInfo);
                }
            }
        }

        // A tap on the pinned section header is passed on with its x position so onHeaderClick can
        // tell which arrow was hit.
        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id, float x) {
            onHeaderClick(view, x, section);
        }
    };

    /**
     * Alert of the most recent video tap; set before any download starts and read by downSucceed.
     */
    private Alert latestAlertInfo = null;

    public PinnedHeaderListView getListView() {
        return listView;
    }

    /**
     * Only the uid is stored; the DeviceInfo is looked up later from DevicesManager.
     */
    public static PlayerMessageFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        PlayerMessageFragment fragment = new PlayerMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener comes from the activity when it implements the interface, otherwise from the
     * parent fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayerInteractionListener) {
            mInteractionListener = (PlayerInteractionListener)activity;
        } else {
            mInteractionListener = (PlayerInteractionListener)getParentFragment();
        }
    }

    /**
     * initView must run before initMessage, because the load path uses emptyView and the adapter.
     * categories must be set first as well, because the day query reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.player_message, null);
        categories.clear();
        categories.add(Alert.Companion.getCATEGORY_MESSAGE_ALL());

        initView(rootView);
        initMessage();
        needTransparent = false;
        return rootView;
    }

    /**
     * Saves the current device uid, or the argument uid when no device was found, so
     * onViewStateRestored can look the device up again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", deviceInfo != null ? deviceInfo.getUid() : getArguments().getString("uid"));
    }

    /**
     * Runs after onCreateView, so a restored uid replaces the device that initMessage looked up.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String uid = savedInstanceState.getString("uid");
            deviceInfo = DevicesManager.findDeviceByUID(uid);
        }
    }

    /**
     * Wires the adapter, header-arrow clicks, item clicks and scroll paging onto the pinned list.
     */
    private void initView(View rootView) {
        listView = rootView.findViewById(R.id.pinnedListView);
        adapter = new ListViewAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setHeaderClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(this);
        emptyView = rootView.findViewById(R.id.alertNoMessageText);
    }

    /**
     * Refreshes the store for this device from the expiry boundary up to now, then reads the days
     * that have alerts. The store's result list itself is not used; only the side effect on the
     * store matters here.
     */
    public void initMessage() {
        deviceInfo = DevicesManager.findDeviceByUID(getArguments().getString("uid"));
        if (null == deviceInfo || !deviceInfo.hasViewPermission()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        final List<String> deviceList = new ArrayList<>();
        deviceList.add(deviceInfo.getUid());
        long endTime = System.currentTimeMillis();
        long startTime = Alert.Companion.getExpireTimeInMilliSecond();

        AlertRepo.Companion.instance().loadAlertListByDevice(FileUtils.userid,
            deviceInfo.getUid(), startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<List<Alert>>() {
            @Override
            public void accept(List<Alert> alerts) throws Exception {
                // After the reverse, dayPosition starts at the last index, so the first day read
                // is the one that came first from getAlertDays.
                mAlertDays = AlertRepo.Companion.instance().getAlertDays(deviceList, categories);
                Collections.reverse(mAlertDays);
                for (String day : mAlertDays) {
                    Log.d(TAG, " days is " + day);
                }
                // An empty day list gives dayPosition -1, and requestAlertInfos then shows the
                // empty view.
                alertDaySize = mAlertDays.size();
                dayPosition = alertDaySize - 1;
                requestAlertInfos();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "loadAlertListByDevice failed", throwable);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns the day at position into a compact string by joining its dash-separated parts, so
     * three parts become one digit run. A null list or an index out of range yields an empty
     * string.
     */
    private String getCurrentDate(int position) {
        StringBuffer result = new StringBuffer();
        if (mAlertDays != null && position >= 0 && position < mAlertDays.size()) {
            for (String item : mAlertDays.get(position).split("-")) {
                result.append(item);
            }
        }
        return result.toString();
    }

    /**
     * Reads one day, mAlertDays[dayPosition], from the store, appends it to the loaded alerts,
     * regroups the sections and moves dayPosition to the next day. When dayPosition has gone below
     * zero, getCurrentDate is empty and the method only marks loading finished.
     */
    private void requestAlertInfos() {
        isLoadFinish = false;
        // No days at all: both lists are replaced with empty ones so the adapter shows nothing.
        if (alertDaySize == 0) {
            emptyView.setVisibility(View.VISIBLE);
            alertSectionList = new ArrayList<>();
            alertInfoList = new ArrayList<>();
            adapter.notifyDataSetChanged();
            return;
        }

        String currentDate = getCurrentDate(dayPosition);
        if (TextUtils.isEmpty(currentDate)) {
            isLoadFinish = true;
            return;
        }

        // A day spans from 000000 to 235959 of that date. If its start is earlier than the expiry
        // boundary it is raised to the boundary, so only still-viewable alerts of a partly expired
        // day are read.
        endMillionSeconds = DateUtil.getMillionSeconds(currentDate + CALENDAR_END_TIME);
        startMillionSeconds = DateUtil.getMillionSeconds(currentDate + CALENDAR_START_TIME);

        long beginTimeOfCanWatch = Alert.Companion.getExpireTimeInMilliSecond();

        if(startMillionSeconds < beginTimeOfCanWatch){
            startMillionSeconds = beginTimeOfCanWatch;
        }

        isLoadFinish = false;

        Log.i(TAG, "requestAlertInfos called + " + currentDate);

        // Read on the io scheduler and delivered on the main thread; AutoDispose drops the result
        // once the fragment's scope ends.
        AlertRepo.Companion.instance().selectAlertListByDevice(FileUtils.userid,
            new String[] {deviceInfo.getUid()}, startMillionSeconds, endMillionSeconds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe(new CommonObserver<List<Alert>>() {
            @Override
            public void onNext(List<Alert> result) {
                Log.d(TAG, "z onSuccess, result:" + result.size() + ", dayPosition : " + dayPosition);
                if (deviceInfo != null && deviceInfo.getModel().equals("w102")) {
                    Iterator<Alert> iterator = result.iterator();
                    long nowDate = System.currentTimeMillis();

                    while (iterator.hasNext()) {
                        Alert alertInfo = iterator.next();
                        // Only for model w102, alerts older than a day before now are dropped from
                        // the result.
                        if (nowDate - alertInfo.getMTime() > DateUtils.DAY_IN_MILLIS) {
                            iterator.remove();
                        }
                    }
                }

                // On the first day, alertDaySize equals dayPosition + 1, so the lists start fresh.
                // Later days copy the loaded alerts and append the new ones; for example with 5
                // days and dayPosition 3, the earlier day is kept.
                List<Alert> alertInfoList = new ArrayList<>();
                List<AlertSection> alertSectionList = new ArrayList<>();
                if (alertDaySize != dayPosition + 1) {
                    alertInfoList.addAll(PlayerMessageFragment.this.alertInfoList);
                    alertSectionList.addAll(PlayerMessageFragment.this.alertSectionList);
                }
                // An empty day still counts as loaded; dayPosition moves on below, so the next
                // scroll reads the next day.
                if (result.isEmpty()) {
                    isLoadFinish = true;
                } else {
                    alertInfoList.addAll(result);
                }

                // Sections are rebuilt from the whole combined list, not only from the new day.
                if (alertInfoList.isEmpty()) {
                    alertSectionList = new ArrayList<>();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    alertSectionList = fillAlertSection(alertInfoList);
                    emptyView.setVisibility(View.GONE);
                }

                for (Alert alert : alertInfoList) {
                    alert.getIsFaceAlert();
                }

                // Both fields are swapped in only after the new lists are complete, and the
                // adapter is notified right after.
                PlayerMessageFragment.this.alertSectionList = alertSectionList;
                PlayerMessageFragment.this.alertInfoList = alertInfoList;

                adapter.notifyDataSetChanged();

                // The requested section index is worked out from the day index before it is
                // decremented. With 5 days and dayPosition 2, section = 5 - 2 - 1 = 2. Each
                // earlier section takes one header row plus its items, so sizes [3, 2] give
                // position 1+3+1+2 = 7.
                if (isSectionLoad) {
                    isSectionLoad = false;
                    int section = alertDaySize - dayPosition - 1;
                    Log.d(TAG, "getFooterRefresh section : " + section);
                    int position = 0;
                    for (int i = 0; i < section; i++) {
                        position++;
                        position += PlayerMessageFragment.this.alertSectionList.get(i).list.size();
                    }
                    listView.setSelection(position);
                    listView.invalidate();
                }

                // Decremented only after a result arrives, so the section arithmetic above and in
                // setSelectionFromSection sees the day index that was just loaded.
                dayPosition--;
                isLoadFinish = true;
            }
        });
    }

    /**
     * Walks the alerts in list order and opens a new section each time the formatted date changes.
     * An alert whose date formats to the same value as the current section, or to an empty string,
     * goes into the open section. The same day appearing again after another day makes a second
     * section.
     */
    private List<AlertSection> fillAlertSection(List<Alert> alertInfoList) {
        Log.i(TAG, "fillAlertSection: ");
        List<AlertSection> alertSectionList = new ArrayList<>();

        AlertSection alertSection = null;
        String upTime = "";
        for (Alert v : alertInfoList) {
            String time = DateUtil.formatYearDate(v.getMTime());
            if (!TextUtils.isEmpty(time) && !time.equals(upTime)) {
                Log.i(TAG, "fillAlertSection: add section: " + time);
                alertSection = new AlertSection();
                alertSection.time = time;
                alertSectionList.add(alertSection);
                upTime = time;
            }
            alertSection.list.add(v);
        }

        for (AlertSection s : alertSectionList) {
            Log.i(TAG, "fillAlertSection: section " + s.time);
        }

        return alertSectionList;
    }

    /**
     * Scrolls the list to the alert closest to time. A result of -1 (day not loaded, or no
     * sections) leaves the list where it is.
     */
    public void selectMessageByTime(long time) {
        int position = getSelectItemIndex(time);
        if (position >= 0) {
            listView.setSelection(position);
            listView.invalidate();
        }
    }

    /**
     * Finds the section whose date text equals the day of time, ignoring case. Inside it, the walk
     * goes forward while the gap to time keeps shrinking and stops at the first gap that does not,
     * so the rows are assumed to be in time order.
     */
    private int getSelectItemIndex(long time) {
        String sectionTime = DateUtil.formatYearDate(time);
        int position = -1;
        int selectSection = -1;
        if (alertSectionList == null || alertSectionList.isEmpty()) {
            return position;
        }

        AlertSection targetSection = null;
        for (AlertSection section : alertSectionList) {
            selectSection++;
            if (section.time.equalsIgnoreCase(sectionTime)) {
                targetSection = section;
                break;
            }
        }

        // selectRow ends at the index of the last row whose gap shrank. Gaps 50, 20, 30 stop at
        // the third row, so selectRow is 1.
        int selectRow = -1;
        if (targetSection != null) {
            long currentTimeInterval = -1;
            //当前的消息时间
            for (Alert alertInfo : targetSection.list) {
                long interval = Math.abs(alertInfo.getMTime() - time);
                if (currentTimeInterval != -1 && interval >= currentTimeInterval) {
                    break;
                }
                currentTimeInterval = interval;
                selectRow++;
            }
        }

        // Flat index starting from -1: each earlier section adds one plus its size, the target
        // section adds one plus selectRow. Earlier size 3 and selectRow 2 give -1 + (1+3) + (1+2)
        // = 6.
        if (selectSection >= 0 && selectRow >= 0) {
            for (int i = 0; i <= selectSection; i++) {
                position++;
                if (i == selectSection) {
                    position += selectRow;
                } else {
                    position += alertSectionList.get(i).list.size();
                }
            }
        }

        return position;
    }

    /**
     * Two 40dp tap zones sit on either side of the centred date text. The left zone moves to the
     * section after pos, the right zone to the one before pos.
     */
    @Override
    public void onHeaderClick(View header, float x, int pos) {
        TextView timeView = header.findViewById(R.id.textItem);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // Left and right edges of the date text, assuming it is centred across the full screen
        // width.
        int left = (screenWidth - timeView.getWidth()) / 2;
        int right = (screenWidth + timeView.getWidth()) / 2;

        if (x < left && x > (left - ScreenUtil.dip2px(40, getContext()))) {
            // Moving forward is allowed when another loaded section exists or days are still
            // unread (dayPosition >= 0); in the second case setSelectionFromSection loads the next
            // day.
            if ((pos >= 0 && alertSectionList != null && alertSectionList.size() > pos + 1) || dayPosition >= 0) {
                setSelectionFromSection(pos + 1);
            }
        } else if (x > right && x < (right + ScreenUtil.dip2px(40, getContext())) && pos > 0 &&
            alertSectionList != null && (alertSectionList.size() > pos)) {
            // Moving back needs pos above 0, because section 0 has no earlier section.
            setSelectionFromSection(pos - 1);
        }
    }

    /**
     * Scrolls to a section header; for the first section past the loaded ones it loads the next
     * day instead. The section index counts loaded days from 0.
     */
    private void setSelectionFromSection(int section) {
        Log.d("onHeaderClick", "setSelectionFromSection section : " + section);
        // section may equal the section count, since that value means the next unread day.
        if (section < 0 || section > alertSectionList.size()) {
            return;
        }
        // True when section is the day at dayPosition. With 5 days, dayPosition 2 and section 2,
        // 2+2+1 = 5, so that day is loaded and the callback scrolls to it.
        if (dayPosition + section + 1 == alertDaySize) {
            isSectionLoad = true;
            requestAlertInfos();
            return;
        }

        // Header row plus item rows of each earlier section; sizes [3, 4] and section 2 give
        // 1+3+1+4 = 9.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position++;
            position += alertSectionList.get(i).list.size();
        }

        listView.setSelection(position);
        listView.invalidate();
    }

    /**
     * Asks the host to seek to the alert time. A result of -2 shows the no-SD-card hint, but only
     * on devices that support an SD card. Every other result is ignored.
     */
    private void seekCameraHistory(long time) {
        if (mInteractionListener != null) {
            int seekResult = mInteractionListener.doSeekByMessage(time);
            if (seekResult == -2) {
                if (deviceInfo.isSupportFeature(DeviceFeature.sdcardSupport)) {
                    getHelper().showMessage(R.string.storage_hint_noSD1);
                }
                return;
            }
        }
    }

    /**
     * Opens the player route with the device uid and the alert time as the seek position. Photo
     * alerts pass an empty file path. Nothing happens once the fragment is detached.
     */
    private void startPlayVideo(String videoLocalPath, Alert alertInfo) {
        if (null != getActivity()) {
            playAlertInfo = alertInfo;
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.filePath = videoLocalPath;

            // The video creation time is the moment of the tap, not the alert time.
            long videoCreateTimeInMillis = System.currentTimeMillis();
            videoInfo.createTime = videoCreateTimeInMillis;

            // playAlertInfo is set before navigating, so the resume that follows can find it.
            ARouter.getInstance()
                .build("/devicelist/player_activity")
                .withString("uid", deviceInfo.getUid())
                .withLong("CLOUD_SEEK_TIME", alertInfo.getMTime())
                .withParcelable("videoInfo", videoInfo)
                .navigation();
        }
    }

    /**
     * Row views cached on each recycled item view through its tag.
     */
    private final class ViewHolder {
        public TextView messageItemTime;

        public TextView messageItemSmg;

        public ImageView messageTypeAlertImg;

        public ImageView messageItemAlertImg;

        public ImageView messageImageChoose;

        public TextView messageNickname;

        public ImageView ivFaces;

        public View messageTypeLayout;

    }

    /**
     * One day of alerts: the formatted date shown in the header and the alerts in list order.
     */
    private class AlertSection {
        String time;
        List<Alert> list = new ArrayList<>();
    }

    /**
     * Reads alertSectionList of the fragment on every call, so after changing that list only
     * notifyDataSetChanged is needed.
     */
    public class ListViewAdapter extends SectionedBaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        public ListViewAdapter(Context mContext) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
        }

        /**
         * No bounds checks; section and row must come from the current section list.
         */
        @Override
        public Object getItem(int section, int position) {
            return alertSectionList.get(section).list.get(position);
        }

        @Override
        public int getSectionCount() {
            return alertSectionList.size();
        }

        @Override
        public int getCountForSection(int section) {
            return alertSectionList.get(section).list.size();
        }

        /**
         * Builds one alert row: device nickname, hour and minute, category text and icon, and a
         * read or unread colour. The thumbnail comes from local files when present, otherwise a
         * default image is shown and the server is asked.
         */
        @Override
        public View getItemView(int section, int position, View view, ViewGroup viewgroup) {
            ViewHolder holder;
            Alert alert = (Alert)getItem(section, position);
            // The holder is created only when a new view is inflated; recycled views get every
            // field set again below, so no earlier row's state remains.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.alert_message_item, null);
                holder.messageItemTime = view.findViewById(R.id.messageItemTime);
                holder.messageItemSmg = view.findViewById(R.id.messageItemSmg);
                holder.messageNickname = view.findViewById(R.id.messageNickname);
                holder.messageItemAlertImg = view.findViewById(R.id.messageItemAlertImg);
                holder.messageTypeAlertImg = view.findViewById(R.id.messageTypeAlertImg);
                holder.messageImageChoose = view.findViewById(R.id.messageImageChoose);
                holder.ivFaces = view.findViewById(R.id.ivFaces);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.messageNickname.setText(deviceInfo.nickName);
            holder.messageItemTime.setText(DateUtil.formatToHourMinute(alert.getMTime()));
            // Index 0 is a string resource for the category text and index 1 a drawable for its
            // icon.
            int resId[] = Alert.Companion.getTextImageResByCategory(alert.getMCategory());

            holder.messageItemSmg.setText(mContext.getString(resId[0]));
            holder.messageTypeAlertImg.setImageResource(resId[1]);
            // 0 means not yet tapped; onItemClick sets it to 1.
            if (alert.getMIsClicked() == 0) {
                holder.messageItemSmg.setTextColor(mContext.getResources().getColor(R.color.alert_smg_unread));
                holder.messageNickname.setTextColor(mContext.getResources().getColor(R.color.alert_smg_unread));
            } else {
                holder.messageItemSmg.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
                holder.messageNickname.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
            }

            // A clip found on disk marks the alert as downloaded in memory only, so a later tap
            // plays it without a new download.
            if (alert.isAlertVideoInfo()) {
                String videoLocalPath = alert.getVideoLocalPath(mContext);
                String localThumbnailPath = alert.getVideoThumbnailLocalPath(mContext);
                if (!TextUtils.isEmpty(videoLocalPath) && new File(videoLocalPath).exists()) {
                    alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED());
                }

                // Face alerts hide the category text and show a second thumbnail of the faces next
                // to the main one.
                if (alert.isFaceAlert()) {
                    holder.messageItemSmg.setVisibility(View.GONE);

                    String localFaceThumbPath = alert.getVideoMultiFaceThumbnailLocalPath(mContext);

                    // The face thumbnail is loaded only when the main local thumbnail exists; it
                    // is never checked on disk itself.
                    if (!TextUtils.isEmpty(localThumbnailPath) && new File(localThumbnailPath).exists()) {
                        GlideUtils.load(getActivity(), localThumbnailPath, holder.messageItemAlertImg,
                            new RequestOptions()
                                .dontAnimate()
                                .dontTransform()
                                .error(R.drawable.img_camera_pic_def), null);

                        GlideUtils.load(getActivity(), localFaceThumbPath, holder.ivFaces, new RequestOptions()
                            .dontAnimate()
                            .dontTransform()
                            .error(R.drawable.img_camera_pic_def), null);
                        holder.ivFaces.setVisibility(View.VISIBLE);
                    } else {
                        // The default image is shown first so a recycled row does not keep the
                        // previous thumbnail while the server fetch runs.
                        holder.ivFaces.setVisibility(View.GONE);
                        GlideUtils.load(getActivity(), R.drawable.img_camera_pic_def, holder.messageItemAlertImg,
                            new RequestOptions().dontAnimate().dontTransform(), null);
                        GlideUtils.load(getActivity(), R.drawable.img_camera_pic_def, holder.ivFaces,
                            new RequestOptions().dontAnimate().dontTransform().circleCrop(), null);
                        loadAlertImageFromServer(alert, holder.messageItemAlertImg, null);
                    }
                } else {
                    holder.ivFaces.setVisibility(View.GONE);
                    holder.messageItemSmg.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(localThumbnailPath) && new File(localThumbnailPath).exists()) {
                        GlideUtils.load(getActivity(), localThumbnailPath, holder.messageItemAlertImg,
                            new RequestOptions()
                                .dontAnimate()
                                .dontTransform()
                                .error(R.drawable.img_camera_pic_def), null);
                    } else {
                        GlideUtils.load(getActivity(), R.drawable.img_camera_pic_def, holder.messageItemAlertImg,
                            new RequestOptions().dontAnimate().dontTransform(), null);
                        loadAlertImageFromServer(alert, holder.messageItemAlertImg, null);
                    }
                }

            } else {
                holder.ivFaces.setVisibility(View.GONE);
                holder.messageItemSmg.setVisibility(View.VISIBLE);
                // Non-video alerts show the icon of the device named by the alert's device id, not
                // the device this list belongs to.
                DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(alert.getMDid());
                GlideUtils.load(getActivity(), deviceInfo.getDeviceIconRes(), holder.messageItemAlertImg,
                    R.drawable.img_camera_pic_def);
            }
            return view;
        }

        /**
         * Fetches the thumbnail to its local path, using the URL and password from the alert. When
         * the alert has expired, its link is refreshed first and the cached local file is shown
         * meanwhile. On success, a faceView, when given, gets the multi-face image.
         */
        private void loadAlertImageFromServer(Alert alert, final ImageView ivImage, final ImageView faceView) {
            Pair<String, String> pairUrlPassword = alert.getVideoThumbnailUrlPassword();
            if (pairUrlPassword != null) {
                String urlThumbnail = pairUrlPassword.first;
                String password = pairUrlPassword.second;
                final String strVideoThumbnailLocalPath = alert.getVideoThumbnailLocalPath(
                    getActivity().getApplicationContext());
                // The refresh here is not bound to the fragment scope, so the resumed and activity
                // checks in the callbacks keep it from touching a closed screen.
                if (alert.isExpire()) {
                    GlideUtils.load(PlayerMessageFragment.this.getActivity(), strVideoThumbnailLocalPath, ivImage, R.drawable.img_camera_pic_def);
                    AlertRepo.Companion.instance().updateAlertFromServer(alert)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommonObserver<Alert>() {
                            @Override
                            public void onNext(Alert updatedAlert) {
                                // URL and password are read again from the refreshed alert, since
                                // the old ones belong to the expired link.
                                Pair<String, String> pairUrlPassword = updatedAlert.getVideoThumbnailUrlPassword();
                                if (pairUrlPassword != null && PlayerMessageFragment.this.getActivity() != null) {
                                    String urlThumbnail =
                                        pairUrlPassword.first;
                                    String password = pairUrlPassword.second;
                                    final String strVideoThumbnailLocalPath = updatedAlert.getVideoThumbnailLocalPath(
                                        PlayerMessageFragment.this.getActivity().getApplicationContext());
                                    new ImageLoadTask().loadImage(PlayerMessageFragment.this.getActivity().getApplicationContext(), urlThumbnail, password,
                                        strVideoThumbnailLocalPath, ivImage, alert,
                                        new ImageLoadTask.ImageLoadCallback() {
                                            @Override
                                            public void loadImageSucceed() {
                                                if (faceView != null && PlayerMessageFragment.this.getActivity() != null && isResumed()) {
                                                    // The multi-face image sits next to the thumbnail
                                                    // with _all before the extension, so thumb.png
                                                    // becomes thumb_all.png.
                                                    String multiLocalPath = strVideoThumbnailLocalPath.replace(".png", "_all.png");
                                                   GlideUtils.load(PlayerMessageFragment.this.getActivity(), multiLocalPath, faceView);
                                                }
                                            }

                                            @Override
                                            public void loadImageFailed() {
                                            }
                                        });
                                }
                            }
                        });
                    return;
                }

                // The link is still valid, so the download starts at once with the current URL and
                // password.
                new ImageLoadTask().loadImage(PlayerMessageFragment.this.getActivity().getApplicationContext(), urlThumbnail, password, strVideoThumbnailLocalPath, ivImage, alert, new ImageLoadTask.ImageLoadCallback() {
                    @Override
                    public void loadImageSucceed() {
                        if (faceView != null && PlayerMessageFragment.this.getActivity() != null && isResumed()) {
                            String multiLocalPath = strVideoThumbnailLocalPath.replace(".png", "_all.png");
                            GlideUtils.load(PlayerMessageFragment.this.getActivity(), multiLocalPath, faceView);
                        }
                    }

                    @Override
                    public void loadImageFailed() {
                    }
                });
            }
        }

        /**
         * Shows the day text and turns the arrows on or off to match what onHeaderClick allows.
         */
        @Override
        public View getSectionHeaderView(int section, View view, ViewGroup viewgroup) {
            LinearLayout layout = null;
            if (view == null) {
                LayoutInflater inflator = (LayoutInflater)viewgroup.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout)inflator.inflate(R.layout.message_pinned_header_item, null);
            } else {
                layout = (LinearLayout)view;
            }

            // The left arrow is off only on the last loaded section when no unread day remains.
            if (section == (alertSectionList.size() - 1) && dayPosition < 0) {
                layout.findViewById(R.id.left).setEnabled(false);
            } else {
                layout.findViewById(R.id.left).setEnabled(true);
            }

            // The right arrow moves to an earlier section, so it is off on section 0.
            if (section == 0) {
                layout.findViewById(R.id.right).setEnabled(false);
            } else {
                layout.findViewById(R.id.right).setEnabled(true);
            }

            ((TextView)layout.findViewById(R.id.textItem)).setText(alertSectionList.get(section).time);

            return layout;
        }

        /**
         * Each item reports id 0; clicks are resolved by section and row instead.
         */
        @Override
        public long getItemId(int section, int position) {
            return 0;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    /**
     * Loads the next day when the last item is on screen, no request is running and no
     * header-arrow load is pending. Once dayPosition is below zero, requestAlertInfos only sets
     * isLoadFinish again.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && isLoadFinish && !isSectionLoad &&
            (totalItemCount == absListView.getLastVisiblePosition() + 1)) {
            requestAlertInfos();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * The player sets the isDeleteAlertVideo preference when the clip it showed was deleted. The
     * matching alert then leaves its section, an emptied section goes too, and the flag is reset.
     */
    public void resume() {
        boolean isDeleteVideo = PreferenceUtil.getInstance().getBoolean("isDeleteAlertVideo", false);
        if (isDeleteVideo && playAlertInfo != null) {
            for (AlertSection section : alertSectionList) {
                // Only the first section holding the alert is changed; the loop breaks before the
                // next step, so removing from the list being looped over is done once.
                if (section.list.contains(playAlertInfo)) {
                    section.list.remove(playAlertInfo);
                    if (section.list.size() == 0) {
                        alertSectionList.remove(section);
                    }
                    break;
                }
            }
            // The empty view shows once the last section is gone.
            if (alertSectionList != null && alertSectionList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            playAlertInfo = null;
            // Cleared together with playAlertInfo so the same removal does not run on the next
            // resume.
            PreferenceUtil.getInstance().putBoolean("isDeleteAlertVideo", false);
        }

    }
}
