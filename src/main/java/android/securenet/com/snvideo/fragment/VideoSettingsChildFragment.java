/*
 * Shows one settings page for the first camera of a P2PCameraManager, picked by the layout id
 * given at creation: image settings, about info, reboot, or date and time. onCreateView inflates
 * that layout, binds only that page's views and fills them from responses cached on mCamObjs[0],
 * so fields for the other pages stay null. User edits on seek bars, segmented groups and pickers
 * are debounced through one Handler and then sent to the camera through the manager or the camera
 * object. When no date response is cached, a query is sent and its listener reposts the result to
 * the handler, where the pickers are filled.
 */
package android.securenet.com.snvideo.fragment;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.SegmentedGroup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.fenbedor.norvibex.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class VideoSettingsChildFragment extends Fragment {
    public static final String TAG = VideoSettingsChildFragment.class.getSimpleName();
    /**
     * Debounce delay in milliseconds: a change is sent only once a full second passes with no
     * further change on the same page.
     */
    private static final int SEND_UPDATE_DELAY = 1000;

    private SegmentedGroup mImageSegmentGroup;
    private SegmentedGroup mIRSegmentGroup;
    private SeekBar mBrightnessSeekbar;
    private SeekBar mContrastSeekbar;
    private SeekBar mSaturationSeekbar;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mCameraDid;
    private TextView mCameraFirmware;
    private TextView mCameraRes;
    /**
     * Layout id set by newInstance; onCreateView compares it against four layouts to decide which
     * views to bind, and any other id binds none.
     */
    private int mResId;
    private boolean mIsFirstDateTimeChange = true;
    private boolean mIsSendingDateTime = false;

    /**
     * Shared by the date listener, the time listener and initFromCameraDate. The pickers write
     * fields into it and sendDateTimeToCamera reads its epoch millis, so a date change followed by
     * a time change combine into one instant.
     */
    private Calendar mCalendarHolder = Calendar.getInstance();
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment;
     * every debounced send and every camera date result runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Single reusable task objects: removeCallbacks only cancels the exact instance that was
     * posted, which is what lets each new change drop the pending send.
     */
    private CameraDateUiTask mCameraDateTask = new CameraDateUiTask();
    private DateUpdateDelayTask mDateUpdateTask = new DateUpdateDelayTask();
    private ImageUpdateDelayTask mImageUpdateTask = new ImageUpdateDelayTask();

    private P2PCameraManager mCameraManager;

    private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Cancelling before reposting makes a burst of selections within one second produce a
            // single sendParams call carrying the final state of all controls.
            mHandler.removeCallbacks(mImageUpdateTask);
            mHandler.postDelayed(mImageUpdateTask, SEND_UPDATE_DELAY);
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only releasing the thumb schedules a send; onProgressChanged is empty, so neither
            // dragging nor programmatic setProgress reaches the camera.
            mHandler.removeCallbacks(mImageUpdateTask);
            mHandler.postDelayed(mImageUpdateTask, SEND_UPDATE_DELAY);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };


    private DatePicker.OnDateChangedListener mDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (mIsFirstDateTimeChange == true) {
                mIsFirstDateTimeChange = false;
            }
            // This Calendar.set overload keeps the hour and minute already held, and the picker's
            // zero-based month matches Calendar's, so no conversion is needed.
            mCalendarHolder.set(year, monthOfYear, dayOfMonth);
            // Same debounce as the image settings.
            mHandler.removeCallbacks(mDateUpdateTask);
            mHandler.postDelayed(mDateUpdateTask, SEND_UPDATE_DELAY);
        }
    };


    private TimePicker.OnTimeChangedListener mTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            if (mIsFirstDateTimeChange == true) {
                mIsFirstDateTimeChange = false;
            }
            // Only hour and minute change here; the date and seconds already held in
            // mCalendarHolder are kept.
            mCalendarHolder.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendarHolder.set(Calendar.MINUTE, minute);
            mHandler.removeCallbacks(mDateUpdateTask);
            mHandler.postDelayed(mDateUpdateTask, SEND_UPDATE_DELAY);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.video_settings_reboot_button) {
                mCameraManager.rebootCamera();
            }
        }
    };


    /**
     * Passes the layout and manager through the setters; both must be set before onCreateView
     * runs, because every init method reads them.
     */
    public static VideoSettingsChildFragment newInstance(int resId, P2PCameraManager manager) {
        VideoSettingsChildFragment fragment = new VideoSettingsChildFragment();
        fragment.setResId(resId);
        fragment.setP2PCameraManager(manager);
        return fragment;
    }

    public VideoSettingsChildFragment() {
        super();
    }


    /**
     * Stores the response on the single task and posts it, moving the picker update onto the
     * handler's thread; a response that arrives before the previous one has run replaces it.
     */
    private CamObj.OnGetDateTimeReceivedListener mCameraDateListener = new CamObj.OnGetDateTimeReceivedListener() {
        @Override
        public void onGetDateTimeReceived(MSG_GET_DATETIME_RESP msg) {
            mCameraDateTask.resp = msg;
            mHandler.post(mCameraDateTask);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResId, container, false);

        // Each init method assumes the views it uses are non-null, so it is called only from the
        // branch that bound them.
        if (mResId == R.layout.video_settings_settings_child2) {
            mBrightnessSeekbar = view.findViewById(R.id.video_settings_brightness_seekbar);
            mContrastSeekbar = view.findViewById(R.id.video_settings_contrast_seekbar);
            mSaturationSeekbar = view.findViewById(R.id.video_settings_saturation_seekbar);
            mImageSegmentGroup = view.findViewById(R.id.video_settings_segmented_group);
            mIRSegmentGroup = view.findViewById(R.id.video_settings_ir_segmented_group);
            initSettingsChild();
        } else if (mResId == R.layout.video_settings_about_child) {
            mCameraDid = view.findViewById(R.id.video_settings_camera_did);
            mCameraFirmware = view.findViewById(R.id.video_settings_camera_firmware);
            mCameraRes = view.findViewById(R.id.video_settings_camera_res);
            initAboutChild();
        } else if (mResId == R.layout.video_settings_reboot_child) {
            View rebootButton = view.findViewById(R.id.video_settings_reboot_button);
            rebootButton.setOnClickListener(mOnClickListener);
            initRebootChild();
        } else if (mResId == R.layout.video_settings_date_time_child) {
            mDatePicker = view.findViewById(R.id.video_settings_date_picker);
            mTimePicker = view.findViewById(R.id.video_settings_time_picker);
            initDateTimeChild();
        }


        return view;
    }

    private void initDateTimeChild() {
        // Must run after mDatePicker and mTimePicker are bound, since it searches inside both.
        setPickerTextColor();
        // A cached response fills the pickers at once; otherwise the listener is registered before
        // the query is sent, and the pickers stay unfilled until CameraDateUiTask runs.
        MSG_GET_DATETIME_RESP timeResp = mCameraManager.mCamObjs[0].getDateTimeResponse();
        if (timeResp == null) {
            mCameraManager.mCamObjs[0].addDateTimeListener(mCameraDateListener);
            mCameraManager.mCamObjs[0].getDateTime();
        } else {
            initFromCameraDate(timeResp);

        }
    }

    private void initFromCameraDate(MSG_GET_DATETIME_RESP resp) {
        // The seconds value is multiplied in long arithmetic: 1,700,000,000 s times 1000 is
        // 1.7e12, far beyond the int limit of about 2.1e9.
        long millis = resp.getnSecToNow() * 1000L;
        // The offset in seconds is turned into milliseconds: -18000 s gives GMT-5, and 19800 s gives
        // GMT+5:30, keeping the half hour.
        TimeZone timeZone = new SimpleTimeZone(resp.getnSecTimeZone() * 1000, "GMT");

        // The instant is set first and the zone second, so the fields read below are the camera's
        // local time; a camera at 19800 s shows its own hour, not the phone's.
        mCalendarHolder.setTimeInMillis(millis);
        mCalendarHolder.setTimeZone(timeZone);
        int year = mCalendarHolder.get(Calendar.YEAR);
        int month = mCalendarHolder.get(Calendar.MONTH);
        int day = mCalendarHolder.get(Calendar.DAY_OF_MONTH);
        // init both sets the date and attaches the date listener. On a first fill, the time
        // listener is attached only after setHour and setMinute, so those initial values do not
        // schedule a send.
        mDatePicker.init(year, month, day, mDateChangedListener);
        mTimePicker.setHour(mCalendarHolder.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendarHolder.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(mTimeChangedListener);
    }

    private void initSettingsChild() {
        // Expects a parameter response already cached on the first camera object.
        MSG_GET_CAMERA_PARAM_RESP msg = mCameraManager.mCamObjs[0].getParamResponse();
        int brightness = msg.getnBright();
        int contrast = msg.getnContrast();
        int saturation = msg.getnSaturation();
        int flip = msg.getnFlip();
        byte irLedOn = msg.getnIRLed()[0];
        // The range is raised to 255 before setProgress; with the default maximum of 100, a
        // brightness of 200 would be clamped to 100.
        mBrightnessSeekbar.setMax(255);
        mContrastSeekbar.setMax(255);
        mSaturationSeekbar.setMax(255);

        mBrightnessSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        mContrastSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        mSaturationSeekbar.setOnSeekBarChangeListener(mSeekBarListener);

        mBrightnessSeekbar.setProgress(brightness);
        mContrastSeekbar.setProgress(contrast);
        mSaturationSeekbar.setProgress(saturation);
        mBrightnessSeekbar.refreshDrawableState();
        mContrastSeekbar.refreshDrawableState();
        mSaturationSeekbar.refreshDrawableState();


        ((RadioButton) mImageSegmentGroup.getChildAt(flip)).setChecked(true);
        ((RadioButton) mIRSegmentGroup.getChildAt(irLedOn)).setChecked(true);
        // The camera's flip and IR values are used directly as child positions in their groups.
        // The listeners are attached only after those initial checks, so showing the current state
        // does not schedule a send.
        mIRSegmentGroup.setOnCheckedChangeListener(mCheckedListener);
        mImageSegmentGroup.setOnCheckedChangeListener(mCheckedListener);
    }

    private void initAboutChild() {
        // Each value goes through a format string resource: the did, the getP2pAppVer value shown
        // as firmware, and the resolution from the cached parameter response.
        MSG_GET_CAMERA_PARAM_RESP msg = mCameraManager.mCamObjs[0].getParamResponse();

        String did = mCameraManager.mCamObjs[0].getDid();
        String firmware = mCameraManager.mCamObjs[0].getP2pAppVer();
        String res = msg.getResolution();
        mCameraDid.setText(getString(R.string.camera_did, did));
        mCameraFirmware.setText(getString(R.string.camera_firmware, firmware));
        mCameraRes.setText(getString(R.string.camera_res, res));
    }

    private void initRebootChild() {
    }


    private int getFlipValue() {
        // Flip gives 1, mirror 2, flip-and-mirror 3; any other button, or no selection (id -1),
        // gives 0.
        int checkedId = mImageSegmentGroup.getCheckedRadioButtonId();
        int flipValue = 0;
        if (checkedId == R.id.video_settings_radio_flip) {
            flipValue = 1;
        } else if (checkedId == R.id.video_settings_radio_mirror) {
            flipValue = 2;
        } else if (checkedId == R.id.video_settings_radio_fandm) {
            flipValue = 3;
        }

        return flipValue;
    }

    private byte getIRValue() {
        int checkedId = mIRSegmentGroup.getCheckedRadioButtonId();
        // Starts at 2, so any checked button other than off or on, and no selection, sends 2.
        byte irValue = 2;
        if (checkedId == R.id.video_settings_ir_radio_off) {
            irValue = 0;
        } else if (checkedId == R.id.video_settings_ir_radio_on) {
            irValue = 1;
        }

        return irValue;
    }

    public void setP2PCameraManager(P2PCameraManager manager) {
        mCameraManager = manager;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    private void sendImageSettingsToCamera() {
        // All five controls are read when the send runs, so every send carries the full image
        // state, not just the control that changed.
        int brightness = mBrightnessSeekbar.getProgress();
        int contrast = mContrastSeekbar.getProgress();
        int saturation = mSaturationSeekbar.getProgress();
        int flipValue = getFlipValue();
        byte irValue = getIRValue();

        mCameraManager.sendParams(brightness, contrast, saturation, flipValue, irValue);
    }

    private void sendDateTimeToCamera() {
        // The flag is set for the length of this call and cleared once setDateTime and any
        // follow-up query return.
        if (mIsSendingDateTime == false) {
            mIsSendingDateTime = true;
            // The zone index comes from the phone's current offset, not from the camera zone used
            // to fill the pickers.
            int tzIndex = getTimeZoneIndex();
            long millis = mCalendarHolder.getTimeInMillis();
            // Integer division drops the milliseconds; the seconds are then narrowed to int for
            // setDateTime.
            long secondsSinceEpoch = millis / 1000L;

            int status = mCameraManager.mCamObjs[0].setDateTime((int) secondsSinceEpoch,
                    -1, 1, "time.nist.gov", tzIndex);
            // after sending the time to the camera, query it for the response if there is one waiting so the dates will sync
            if (status == 0) {
                // The fresh response reaches the pickers only through a date listener registered
                // on the camera object.
                mCameraManager.mCamObjs[0].getDateTime();
            }
            mIsSendingDateTime = false;
        }
    }


    private class CameraDateUiTask implements Runnable {
        MSG_GET_DATETIME_RESP resp;

        @Override
        public void run() {
            // Returns without work if the task runs before any response has been stored.
            if (resp == null) {
                return;
            }

            initFromCameraDate(resp);
        }
    }

    private class DateUpdateDelayTask implements Runnable {
        @Override
        public void run() {
            sendDateTimeToCamera();
        }
    }

    private class ImageUpdateDelayTask implements Runnable {
        @Override
        public void run() {
            sendImageSettingsToCamera();
        }
    }


    /**
     * On Q and later the public NumberPicker.setTextColor is used. Older versions reach the
     * private selector wheel Paint by reflection and cast each child to EditText; reflection
     * failures are logged and the loop moves on to the next child.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        final int color = ContextCompat.getColor(getContext(), R.color.color_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setTextColor(color);
        } else {
            int count = numberPicker.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = numberPicker.getChildAt(i);
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    EditText editText = (EditText) child;
                    editText.setTextColor(color);
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.w("setNumberPTextColor", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberPTextColor", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberPTextColor", e);
                }
            }
        }
    }

    private void setPickerTextColor() {
        // Resources.getSystem resolves ids in the android package, where the platform pickers name
        // their inner NumberPickers hour, minute, amPm, month, day and year.
        Resources r = Resources.getSystem();
        // look up the platform picker ids by name
        int hourId = r.getIdentifier("hour", "id", "android");
        int minuteId = r.getIdentifier("minute", "id", "android");
        int amPmId = r.getIdentifier("amPm", "id", "android");

        NumberPicker hourPicker = mTimePicker.findViewById(hourId);
        NumberPicker minutePicker = mTimePicker.findViewById(minuteId);
        NumberPicker amPmPicker = mTimePicker.findViewById(amPmId);

        setNumberPickerTextColor(hourPicker);
        setNumberPickerTextColor(minutePicker);
        setNumberPickerTextColor(amPmPicker);

        // look up the platform picker ids by name
        int monthId = r.getIdentifier("month", "id", "android");
        int dayId = r.getIdentifier("day", "id", "android");
        int yearId = r.getIdentifier("year", "id", "android");

        NumberPicker monthPicker = mDatePicker.findViewById(monthId);
        NumberPicker dayPicker = mDatePicker.findViewById(dayId);
        NumberPicker yearPicker = mDatePicker.findViewById(yearId);

        setNumberPickerTextColor(monthPicker);
        setNumberPickerTextColor(dayPicker);
        setNumberPickerTextColor(yearPicker);

    }

    private int getTimeZoneIndex() {
        // The ZZZZZ pattern writes the phone's offset at the current instant as text such as
        // -05:00 or +05:30, or Z for zero. The chain below compares it literally, so daylight time
        // changes the result: a -05:00 zone in summer formats -04:00 and gives 18.
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        sdf.setTimeZone(cal.getTimeZone());
        String timeZoneString = sdf.format(cal.getTime());

        // Offsets absent from the chain, such as +05:45 or +13:00, leave -1.
        int tzIndex = -1;

        if (timeZoneString.equals("-11:00")) {
            tzIndex = 2;
        } else if (timeZoneString.equals("-10:00")) {
            tzIndex = 3;
        } else if (timeZoneString.equals("-09:00")) {
            tzIndex = 4;
        } else if (timeZoneString.equals("-08:00")) {
            tzIndex = 5;
        } else if (timeZoneString.equals("-07:00")) {
            tzIndex = 6;
        } else if (timeZoneString.equals("-06:00")) {
            tzIndex = 11;
        } else if (timeZoneString.equals("-05:00")) {
            tzIndex = 15;
        } else if (timeZoneString.equals("-04:00")) {
            tzIndex = 18;
        } else if (timeZoneString.equals("-03:30")) {
            tzIndex = 19;
        } else if (timeZoneString.equals("-03:00")) {
            tzIndex = 20;
        } else if (timeZoneString.equals("-02:00")) {
            tzIndex = 24;
        } else if (timeZoneString.equals("-01:00")) {
            tzIndex = 26;
        } else if (timeZoneString.equals("+00:00") || timeZoneString.equals("-00:00")
                || timeZoneString.equals("Z")) {
            // GMT
            tzIndex = 28;
        } else if (timeZoneString.equals("+01:00")) {
            tzIndex = 32;
        } else if (timeZoneString.equals("+02:00")) {
            tzIndex = 35;
        } else if (timeZoneString.equals("+03:00")) {
            tzIndex = 43;
        } else if (timeZoneString.equals("+03:30")) {
            tzIndex = 0;
        } else if (timeZoneString.equals("+04:00")) {
            tzIndex = 48;
        } else if (timeZoneString.equals("+04:30")) {
            tzIndex = 50;
        } else if (timeZoneString.equals("+05:00")) {
            tzIndex = 52;
        } else if (timeZoneString.equals("+05:30")) {
            tzIndex = 53;
        } else if (timeZoneString.equals("+06:00")) {
            tzIndex = 55;
        } else if (timeZoneString.equals("+07:00")) {
            tzIndex = 59;
        } else if (timeZoneString.equals("+08:00")) {
            tzIndex = 61;
        } else if (timeZoneString.equals("+09:00")) {
            tzIndex = 66;
        } else if (timeZoneString.equals("+09:30")) {
            tzIndex = 69;
        } else if (timeZoneString.equals("+10:00")) {
            tzIndex = 72;
        } else if (timeZoneString.equals("+11:00")) {
            tzIndex = 75;
        } else if (timeZoneString.equals("+12:00")) {
            tzIndex = 76;
        }

        return tzIndex;
    }
}
