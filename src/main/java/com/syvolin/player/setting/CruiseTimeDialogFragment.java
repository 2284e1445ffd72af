/*
 * A full-screen dialog for choosing the cruise period, either the full day or a custom range of
 * whole hours on two cyclic wheels. The initial start and end, in seconds from midnight, are
 * stored in fields and also in the arguments, and onCreate reads them back from the arguments, so
 * the values survive when the fragment is recreated. onActivityCreated binds the views, chooses
 * the initial mode from the times, and fills the wheels. On OK the choice is turned back into
 * seconds and passed to the parent CruiseSettingFragment, which must be the fragment that showed
 * this dialog through its child fragment manager.
 */
package com.syvolin.player.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.ScreenUtil;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import java.util.ArrayList;

import kankan.wheel.widget.CustomWheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CruiseTimeDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "CruiseTimeDialogFragment";

    public static CruiseTimeDialogFragment newInstance() {
        // The default period is the full day, 0 to 86400 seconds.
        return newInstance(true, 0, 60 * 60 * 24);
    }

    public static CruiseTimeDialogFragment newInstance(int startTime, int endTime) {
        return newInstance(true, startTime, endTime);
    }

    public static CruiseTimeDialogFragment newInstance(boolean isCancellable, int startTime, int endTime) {
        CruiseTimeDialogFragment cruiseTimeDialogFragment = new CruiseTimeDialogFragment();
        // The fields are set directly and also saved in the arguments, and onCreate reads the
        // arguments first and falls back to these field values.
        cruiseTimeDialogFragment.isCancellable = isCancellable;
        cruiseTimeDialogFragment.startTime = startTime;
        cruiseTimeDialogFragment.endTime = endTime;
        Bundle args = new Bundle();
        args.putBoolean("isCancellable", isCancellable);
        args.putInt("startTime", startTime);
        args.putInt("endTime", endTime);
        cruiseTimeDialogFragment.setArguments(args);
        return cruiseTimeDialogFragment;
    }

    /**
     * When false, taps on the mask and the cancel button leave the dialog open.
     */
    private boolean isCancellable = true;

    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        // Uses DialogFragment's transaction overload with no tag.
        show(ft, null);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        // Any passed tag is ignored and TAG is always used.
        this.show(ft, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isCancellable = args.getBoolean("isCancellable", true);
            startTime = args.getInt("startTime", startTime);
            endTime = args.getInt("endTime", endTime);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the dialog window to fill the screen so the mask layer can catch taps
            // outside the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        rootView = inflater.inflate(R.layout.dialog_fragment_cruise_time, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.mask_layer).setOnClickListener(this);

        RelativeLayout customTimeRl = rootView.findViewById(R.id.custom_time_cruise_rl);
        RelativeLayout FullDayRl = rootView.findViewById(R.id.fullday_cruise_rl);
        mIvCustomTime = rootView.findViewById(R.id.custom_time_cruise_right_iv);
        mIvFullDay = rootView.findViewById(R.id.fullday_cruise_right_iv);

        TextView cancel = rootView.findViewById(R.id.tv_cancel);
        TextView ok = rootView.findViewById(R.id.tv_ok);
        customTimeRl.setOnClickListener(this);
        FullDayRl.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        container = rootView.findViewById(R.id.content);
        wheelLl = rootView.findViewById(R.id.wheel_ll);

        wvEndTime = rootView.findViewById(R.id.endTime);
        wvStartTime = rootView.findViewById(R.id.startTime);

        // Start 0 with end 0 or with end 86400 is treated as the full day; every other pair opens
        // in custom mode.
        if ((startTime == 0 && endTime == 0) || (startTime == 0 && endTime == 24 * 60 * 60)) {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
        } else {
            currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
        }
        updateViewState();
        setAramTimeAdapter();
    }


    /**
     * Custom mode shows the wheels and makes the content 425dp high, while full-day mode hides
     * them and uses 300dp. Any mode other than custom is set to full day here.
     */
    private void updateViewState() {
        if (currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
            mIvCustomTime.setSelected(true);
            mIvFullDay.setSelected(false);
            wheelLl.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = ScreenUtil.dip2px(425, getActivity());
            container.setLayoutParams(params);
        } else {
            mIvCustomTime.setSelected(false);
            mIvFullDay.setSelected(true);
            wheelLl.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = ScreenUtil.dip2px(300, getActivity());
            container.setLayoutParams(params);
            currentTimeMode = FULL_DAY_CRUISE_MODE;
        }
    }


    /**
     * Both wheels share one adapter of 24 hour labels, indexes 0 to 23, so a wheel's index is the
     * hour.
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(DateUtil.getAlarmTime(i));
        }
        ArrayWheelAdapter<Object> wheelAdapter = new ArrayWheelAdapter<>(getActivity().getApplicationContext(), list.toArray());
        wvEndTime.setViewAdapter(wheelAdapter);
        wvStartTime.setViewAdapter(wheelAdapter);
        //设置wheel循环滚动
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        //去掉阴影
        wvStartTime.setDrawShadows(false);
        wvEndTime.setDrawShadows(false);

        wvStartTime.setForegroudDrawableRightPadding(0);
        wvEndTime.setForegroudDrawableLeftPadding(0);
        // In custom mode the wheels start at the stored hours, for example 28800 and 64800 seconds
        // select 8 and 18. Otherwise, including full-day mode, they start at 8 and 18.
        if (startTime >= 0 && endTime >= 0 && currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
            int startHour = startTime / (60 * 60);
            int endHour = endTime / (60 * 60);
            wvStartTime.setCurrentItem(startHour);
            wvEndTime.setCurrentItem(endHour);
        } else {
            wvStartTime.setCurrentItem(8);
            wvEndTime.setCurrentItem(18);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mask_layer) {
            if (isCancellable) {
                dismiss();
            }
        } else if (id == R.id.custom_time_cruise_rl) {
            currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
            updateViewState();
        } else if (id == R.id.fullday_cruise_rl) {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
            updateViewState();
        } else if (id == R.id.tv_cancel) {
            if (isCancellable) {
                dismiss();
            }
        } else if (id == R.id.tv_ok) {
            // The parent is assumed to be a CruiseSettingFragment.
            final CruiseSettingFragment parentFragment = (CruiseSettingFragment) getParentFragment();
            if (currentTimeMode == FULL_DAY_CRUISE_MODE) {
                int endTime = 24 * 60 * 60;
                parentFragment.updateCruiseTime(0, endTime);
                dismiss();
            } else if (currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
                // Wheel index 0 at the end stands for midnight at the end of the day. A range is
                // rejected only when the end is nonzero and not after the start, so 20 to 0 is
                // accepted as 20:00 to 24:00, while 18 to 8 shows a hint and keeps the dialog
                // open.
                int end = wvEndTime.getCurrentItem();
                int start = wvStartTime.getCurrentItem();
                if (end > 0 && start >= end) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.camera_cruise_hint_custom_time2), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (end == 0) {
                    end = 24;
                }
                // Hours are turned into seconds from midnight, for example 8 to 24 becomes 28800
                // to 86400, and start 0 with end 0 becomes 0 to 86400, the same pair the full-day
                // choice sends.
                end = end * 60 * 60;
                start = start * 60 * 60;
                parentFragment.updateCruiseTime(start, end);
                dismiss();
            }
        }
    }

    private RelativeLayout container;
    private LinearLayout wheelLl;
    private CustomWheelView wvEndTime;
    private CustomWheelView wvStartTime;
    private ArrayList<String> list;
    private View rootView;
    private ImageView mIvCustomTime;
    private ImageView mIvFullDay;
    /**
     * Holds FULL_DAY_CRUISE_MODE or CUSTOM_TIME_CRUISE_MODE. It is set in onActivityCreated and by
     * the two mode rows, and is read when OK is pressed.
     */
    private int currentTimeMode;

    public static final int FULL_DAY_CRUISE_MODE = 0;
    public static final int CUSTOM_TIME_CRUISE_MODE = 1;
    private int startTime;
    private int endTime;
}
