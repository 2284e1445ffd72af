/*
 * Lists one camera's days that have cloud video, loads the chosen day's clips and event images,
 * and plays a chosen clip in a VideoView. onCreateView starts loadStatus and loadDays; showDays
 * picks a day, loadDay asks for clips and images at once, and their rows call play through clipAt.
 * The fields day, clips, clip and seekTime are shared by these steps, and each async result is
 * dropped if the user picked another day meanwhile. Status and payment events re-run loadStatus,
 * and a confirmed delete reloads everything from loadDays.
 */
package com.syvolin.cloud.newCloud.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.cloud.R;
import com.syvolin.cloud.event.CloudPaymentSuccessEvent;
import com.syvolin.cloud.newCloud.activity.CloudStorageDialogFragment;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.event.CloudStatusNotifyEvent;
import com.syvolin.cloud.newCloud.manager.CloudImageDbManager;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.bean.CloudImageInfos;
import com.syvolin.yicamerasdkcore.bean.QuickViewDay;
import com.syvolin.yicamerasdkcore.bean.QuickViewInfo;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The player's cloud tab: the camera's days with cloud videos, the chosen day's clips and event
 * images (cached in CloudImageDbManager), and the chosen clip played. Cloud times are epoch
 * seconds; a seek time is in milliseconds. Says when the camera has no paid cloud plan.
 */
public class CloudVideoFragment extends BaseFragment implements CloudVideoDeleteFragment.CloudDeleteListener,
        CloudStorageDialogFragment.CloudStorageDialogClickListener {
    /**
     * Passed as the type argument of both the clip request and the image request.
     */
    private static final String CLOUD_TYPE = "1";
    /**
     * Light-blue ARGB background for the selected day or clip row; unselected rows get 0, which is
     * fully transparent.
     */
    private static final int SELECTED_COLOR = 0xFFBBDEFB;

    private String uid;
    /**
     * Milliseconds; when above 0 the day holding it is chosen and playback starts there, and it is
     * reset to 0 once the user picks a day or deletes, so later loads fall back to the latest day.
     */
    private long seekTime;

    private VideoView vvCloudVideo;
    private TextView tvCloudHint;
    private View btnCloudUpgrade;
    private LinearLayout llCloudDays, llCloudClips, llCloudImages;

    /**
     * Kept in the same order as the rows of llCloudDays; showDaysSelection matches them by index.
     */
    private final List<QuickViewDay> days = new ArrayList<>();
    /**
     * Kept in the same order as the first rows of llCloudClips; play highlights rows by this
     * index.
     */
    private final List<CloudRecordInfo> clips = new ArrayList<>();
    /**
     * The day on screen; loadDay's callbacks compare against it to drop stale results.
     */
    private QuickViewDay day;
    private CloudRecordInfo clip;
    /**
     * Epoch seconds of the plan's end, 0 when the status request failed.
     */
    private long planEndTime;
    /**
     * Cleared in onDestroyView, so no request callback touches views after the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static CloudVideoFragment newInstance(String uid, String from) {
        // A seekTime of 0 means no seek: the latest day is shown and nothing plays until a row is
        // tapped.
        return newInstance(uid, from, 0);
    }

    public static CloudVideoFragment newInstance(String uid, String from, long seekTime) {
        CloudVideoFragment fragment = new CloudVideoFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("from", from);
        args.putLong("seekTime", seekTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uid = getArguments().getString("uid");
        seekTime = getArguments().getLong("seekTime");
        View view = inflater.inflate(R.layout.cl_fragment_cloud_video, container, false);
        vvCloudVideo = view.findViewById(R.id.vvCloudVideo);
        tvCloudHint = view.findViewById(R.id.tvCloudHint);
        btnCloudUpgrade = view.findViewById(R.id.btnCloudUpgrade);
        llCloudDays = view.findViewById(R.id.llCloudDays);
        llCloudClips = view.findViewById(R.id.llCloudClips);
        llCloudImages = view.findViewById(R.id.llCloudImages);
        // The dialog reports back through this fragment's onDialogCancelClick, onDialogUpdateClick
        // and onDialogDowngradeClick.
        btnCloudUpgrade.setOnClickListener(v -> CloudStorageDialogFragment.newInstance(CloudStorageDialogFragment.UPDATE_MODE,
                deviceName(), this, true).show(getChildFragmentManager()));
        view.findViewById(R.id.btnCloudDelete).setOnClickListener(v -> {
            if (day != null) {
                // Only with a day chosen; the dialog answers through onDeleteConfirm.
                CloudVideoDeleteFragment.newInstance(dayText(day.getStart()), true, this, true).show(getChildFragmentManager());
            }
        });
        // The application context outlives this fragment, so the cache does not hold on to its
        // activity.
        CloudImageDbManager.getInstance().init(getContext().getApplicationContext());
        // Observed on the main thread because loadStatus ends in showPlan, which changes views.
        disposables.add(RxBus.getDefault().toObservable(CloudStatusNotifyEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> loadStatus()));
        disposables.add(RxBus.getDefault().toObservable(CloudPaymentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> loadStatus()));
        // Status and day list are independent requests and run side by side.
        loadStatus();
        loadDays();
        return view;
    }

    /** The player's onResume: plays on where the clip stopped. */
    public void resume() {
        // VideoView keeps its position across pause, so start continues where onPause stopped it.
        if (clip != null) {
            vvCloudVideo.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        vvCloudVideo.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        vvCloudVideo.stopPlayback();
    }

    private void loadStatus() {
        // A failed status request is shown as no paid plan.
        disposables.add(YiCameraSdkService.instance().getCloudStatus(uid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> showPlan(status.getEndTime()), error -> showPlan(0)));
    }

    /** A plan is paid while its end time (s) is to come. */
    private void showPlan(long endTime) {
        planEndTime = endTime;
        // Both sides are in seconds; for example an end time of 1700086400 against a current
        // 1700000000 counts as paid and hides the hint and the upgrade button.
        boolean paid = endTime > System.currentTimeMillis() / 1000;
        tvCloudHint.setText(R.string.cloud_no_plan);
        tvCloudHint.setVisibility(paid ? View.GONE : View.VISIBLE);
        btnCloudUpgrade.setVisibility(paid ? View.GONE : View.VISIBLE);
    }

    private void loadDays() {
        // From 0 to now in seconds, so every day up to today is asked for.
        disposables.add(YiCameraSdkService.instance().getCloudVideoDates(uid, 0, System.currentTimeMillis() / 1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDays, error -> showDays(new QuickViewInfo())));
    }

    private void showDays(QuickViewInfo info) {
        days.clear();
        if (info.getStats() != null && !info.getStats().isEmpty()) {
            // Only the first stats entry's days are used.
            days.addAll(info.getStats().get(0).getDays());
        }
        day = null;
        // the seek time's day, else the latest
        for (QuickViewDay d : days) {
            // The first day is taken as a start; with a seek, any day whose start..end (seconds)
            // holds seekTime/1000 replaces it, e.g. 1700000500000 ms falls in
            // 1700000000..1700086399; with no seek, a later start replaces it; with a seek that no
            // day holds, the first day stays.
            if (day == null || (seekTime > 0 ? seekTime / 1000 >= d.getStart() && seekTime / 1000 <= d.getEnd() : d.getStart() > day.getStart())) {
                day = d;
            }
        }
        llCloudDays.removeAllViews();
        for (QuickViewDay d : days) {
            // A tap clears the seek so the new day does not jump to an old time, then updates the
            // highlight and reloads.
            addRow(llCloudDays, dayText(d.getStart()), d == day, v -> {
                seekTime = 0;
                day = d;
                showDaysSelection();
                loadDay();
            });
        }
        loadDay();
    }

    private void showDaysSelection() {
        for (int i = 0; i < days.size(); i++) {
            // Row i belongs to days.get(i), since showDays adds one row per day in list order.
            llCloudDays.getChildAt(i).setBackgroundColor(days.get(i) == day ? SELECTED_COLOR : 0);
        }
    }

    /** The day's clips from the cloud, its images through the cache. */
    private void loadDay() {
        // The old day's rows and clip go before the requests, so nothing from it stays on screen.
        clips.clear();
        clip = null;
        llCloudClips.removeAllViews();
        llCloudImages.removeAllViews();
        // No day means nothing to play: playback stops and a single no-video row without action is
        // shown.
        if (day == null) {
            vvCloudVideo.stopPlayback();
            addRow(llCloudClips, getString(R.string.cloud_no_video), false, null);
            return;
        }
        // Captured so each callback can tell whether day still points at the same day when its
        // result arrives.
        QuickViewDay shown = day;
        disposables.add(YiCameraSdkService.instance().getCloudVideoInfo(uid, shown.getStart(), shown.getEnd(), CLOUD_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videos -> {
                    if (shown == day) {
                        showClips(videos);
                    }
                }, error -> {
                    if (shown == day) {
                        addRow(llCloudClips, getString(R.string.cloud_no_video), false, null);
                    }
                }));
        // The conversion and cache writes in map run before observeOn(mainThread), on the thread
        // the request delivers on.
        disposables.add(YiCameraSdkService.instance().getCloudImages(uid, shown.getStart(), shown.getEnd(), CLOUD_TYPE)
                .map(images -> {
                    List<CloudImageInfo> list = new ArrayList<>();
                    for (CloudImageInfos image : images.images) {
                        CloudImageInfo info = new CloudImageInfo();
                        info.id = image.id;
                        info.uid = image.uid;
                        info.imageUrl = image.url;
                        info.imagePassword = image.password;
                        info.type = image.type;
                        // Cloud seconds become milliseconds for the cache, e.g. 1700000123 becomes
                        // 1700000123000; expireTime is copied unchanged.
                        info.createTime = image.createTime * 1000;
                        info.expireTime = image.expireTime;
                        info.headerId = image.headerId;
                        list.add(info);
                    }
                    CloudImageDbManager.getInstance().addCloudImageList(list);
                    // Results are read back from the cache by time range in milliseconds;
                    // end*1000+999 keeps images from the day's last second, e.g. end 1700086399
                    // gives 1700086399999.
                    return CloudImageDbManager.getInstance().queryCloudImageList(uid, shown.getStart() * 1000, shown.getEnd() * 1000 + 999, -1, true);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(images -> {
                    if (shown == day) {
                        showImages(images);
                    }
                }, error -> { }));
    }

    private void showClips(JsonElement videos) {
        // Expects a "videos" array whose items carry url, start and end, the times in epoch
        // seconds.
        for (JsonElement element : videos.getAsJsonObject().getAsJsonArray("videos")) {
            CloudRecordInfo record = new CloudRecordInfo();
            record.uid = uid;
            record.videoUrl = element.getAsJsonObject().get("url").getAsString();
            record.startTime = element.getAsJsonObject().get("start").getAsLong();
            record.endTime = element.getAsJsonObject().get("end").getAsLong();
            clips.add(record);
        }
        for (CloudRecordInfo record : clips) {
            // Each row shows the clip's span and plays it from its own start.
            addRow(llCloudClips, timeText(record.startTime * 1000) + " - " + timeText(record.endTime * 1000), false,
                    v -> play(record, record.startTime * 1000));
        }
        if (clips.isEmpty()) {
            addRow(llCloudClips, getString(R.string.cloud_no_video), false, null);
        } else if (seekTime > 0) {
            play(clipAt(seekTime), seekTime);
        }
    }

    private void showImages(List<CloudImageInfo> images) {
        for (CloudImageInfo image : images) {
            // Tapping an image plays the clip around the image's time, starting at that moment.
            addRow(llCloudImages, timeText(image.createTime), false, v -> play(clipAt(image.createTime), image.createTime));
        }
    }

    /** The clip holding this time (ms), else the first that begins after it, else the last. */
    private CloudRecordInfo clipAt(long millis) {
        // Returns the first listed clip whose end is not before the time; with clips at 100..160 s
        // and 300..360 s, 200000 ms (200 s) gives the second and 400000 ms gives the last by the
        // fallback.
        for (CloudRecordInfo record : clips) {
            if (millis / 1000 <= record.endTime) {
                return record;
            }
        }
        return clips.isEmpty() ? null : clips.get(clips.size() - 1);
    }

    /** Plays the clip from this time (ms). */
    private void play(CloudRecordInfo record, long fromMillis) {
        // clipAt returns null when the day has no clips.
        if (record == null) {
            return;
        }
        clip = record;
        // Clip rows are the first children of llCloudClips, in clips order.
        for (int i = 0; i < clips.size(); i++) {
            llCloudClips.getChildAt(i).setBackgroundColor(clips.get(i) == clip ? SELECTED_COLOR : 0);
        }
        // the cloud may name the file by its path on the cloud's host
        String url = record.videoUrl.startsWith("/") ? YiCameraSdk.URL.replaceAll("/$", "") + record.videoUrl : record.videoUrl;
        vvCloudVideo.setVideoURI(Uri.parse(url));
        // The seek is the offset inside the clip, clamped at 0: a clip starting at 300 s played
        // from 330000 ms seeks to 30000 ms.
        vvCloudVideo.seekTo((int) Math.max(0, fromMillis - record.startTime * 1000));
        vvCloudVideo.start();
    }

    /**
     * Rows are plain black-text TextViews with 24 px padding; a null listener gives a row that
     * does nothing on tap.
     */
    private void addRow(LinearLayout list, String text, boolean selected, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(0xFF000000);
        row.setPadding(24, 24, 24, 24);
        row.setBackgroundColor(selected ? SELECTED_COLOR : 0);
        row.setOnClickListener(listener);
        list.addView(row);
    }

    @Override
    public void onDeleteConfirm(int deleteMode) {
        // Deleting a segment needs a played clip; deleting a day only needs the day.
        if (day == null || (deleteMode == CloudVideoDeleteFragment.DELETE_MODE_SEGMENT && clip == null)) {
            return;
        }
        // Bounds in cloud seconds: the whole day, or the played clip's span.
        long from = deleteMode == CloudVideoDeleteFragment.DELETE_MODE_ALLDAY ? day.getStart() : clip.startTime;
        long to = deleteMode == CloudVideoDeleteFragment.DELETE_MODE_ALLDAY ? day.getEnd() : clip.endTime;
        disposables.add(YiCameraSdkService.instance().deleteCloudInfo(uid, from, to)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    // The cache keeps milliseconds, so the same range is widened to from*1000 ..
                    // to*1000+999 before deleting images.
                    CloudImageDbManager.getInstance().deleteCloudImageList(uid, from * 1000, to * 1000 + 999);
                    vvCloudVideo.stopPlayback();
                    // The deleted day may be gone now, so the seek is dropped and the day list
                    // fetched anew.
                    seekTime = 0;
                    loadDays();
                }, error -> { }));
    }

    @Override
    public void onDialogCancelClick() {
        if (YiCameraSdk.mOnCloudStorageClickedListener != null) {
            // The plan end goes out as a decimal string of epoch seconds, with the whole days left
            // beside it.
            YiCameraSdk.mOnCloudStorageClickedListener.onCancelClicked(uid, String.valueOf(planEndTime), planDays());
        }
    }

    @Override
    public void onDialogUpdateClick() {
        if (YiCameraSdk.mOnCloudStorageClickedListener != null) {
            YiCameraSdk.mOnCloudStorageClickedListener.onUpgradeClicked(uid, String.valueOf(planEndTime), planDays());
        }
    }

    @Override
    public void onDialogDowngradeClick() {
        if (YiCameraSdk.mOnCloudStorageClickedListener != null) {
            YiCameraSdk.mOnCloudStorageClickedListener.onDowngradeClicked(uid, String.valueOf(planEndTime), planDays());
        }
    }

    /** Whole days left of the plan. */
    private int planDays() {
        // Integer division drops part days: 3 days and 2 hours left (266400 s) gives 3; an expired
        // or failed plan gives 0 through the max.
        return (int) Math.max(0, (planEndTime - System.currentTimeMillis() / 1000) / 86400);
    }

    private String deviceName() {
        DeviceInfo device = DevicesManager.findDeviceByUID(uid);
        // Falls back to the uid when the camera is not in the device list.
        return device == null ? uid : device.getNickName();
    }

    private static String dayText(long seconds) {
        // Formats in the phone's default time zone; Locale.US keeps the digits Western.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    private static String timeText(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
