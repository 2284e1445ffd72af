package com.syvolin.cloud.newCloud.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.ScreenUtil;
import com.syvolin.cloud.R;

/**
 * Asks which cloud videos to delete. The listener gets DELETE_MODE_ALLDAY or DELETE_MODE_SEGMENT,
 * and cancel dismisses without calling it.
 */
public class CloudVideoDeleteFragment extends DialogFragment implements View.OnClickListener {
    private String dateStr;
    private boolean showAllDay;
    public static final int DELETE_MODE_ALLDAY = 0;
    public static final int DELETE_MODE_SEGMENT = 1;
    public static final String TAG = "TalkModeDialogFragment";

    private CloudDeleteListener listener;
    private boolean listenerLost;
    private static final String KEY_DATE_STR = "dateStr";
    private static final String KEY_SHOW_ALL_DAY = "showAllDay";
    private static final String KEY_LISTENER_LOST = "listenerLost";
    private TextView mTvAllDay, mTvSegment, mTvCancel, mTvMessage;

    public interface CloudDeleteListener {
        void onDeleteConfirm(int deleteMode);
    }

    /**
     * With no listener, both delete choices only dismiss the dialog. The dialog stays cancelable.
     */
    public static CloudVideoDeleteFragment newInstance(String dateStr, boolean showAllDay) {
        return newInstance(dateStr, showAllDay, null, true);
    }

    /**
     * The settings are stored in fields before showing, and onCreateView reads showAllDay and
     * dateStr from them.
     */
    public static CloudVideoDeleteFragment newInstance(String dateStr, boolean showAllDay, CloudDeleteListener listener, boolean cancelable) {
        CloudVideoDeleteFragment fragment = new CloudVideoDeleteFragment();
        fragment.setListener(listener);
        fragment.setDateStr(dateStr);
        fragment.setCancelable(cancelable);
        fragment.setShowAllDay(showAllDay);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener == null && listenerLost) {
            dismiss();
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window exists only once the dialog has started. Width is fixed at 306dp and
            // height wraps the content.
            if (window != null)
                window.setLayout(ScreenUtil.dip2px(306, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setShowAllDay(boolean showAllDay) {
        this.showAllDay = showAllDay;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setListener(CloudDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            dateStr = savedInstanceState.getString(KEY_DATE_STR);
            showAllDay = savedInstanceState.getBoolean(KEY_SHOW_ALL_DAY);
            listenerLost = savedInstanceState.getBoolean(KEY_LISTENER_LOST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DATE_STR, dateStr);
        outState.putBoolean(KEY_SHOW_ALL_DAY, showAllDay);
        outState.putBoolean(KEY_LISTENER_LOST, listener != null || listenerLost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent window lets the layout's own background show instead of the default
            // dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.cl_dialog_cloud_video_delete, container);
        mTvMessage = view.findViewById(R.id.tvMessage);
        mTvMessage.setText(getString(R.string.cloud_cloud_deleteVideoConfirm));
        mTvAllDay = view.findViewById(R.id.tvAllDayVideo);
        mTvSegment = view.findViewById(R.id.tvSegmentVideo);
        mTvCancel = view.findViewById(R.id.tvCancel);
        if (showAllDay) {
            mTvAllDay.setVisibility(View.VISIBLE);
            // dateStr fills the placeholder in the all-day label. When the row is hidden, dateStr
            // is never used.
            String allVideoText = String.format(getString(R.string.cloud_deleteAllVideo), dateStr);
            mTvAllDay.setText(allVideoText);
        } else {
            mTvAllDay.setVisibility(View.GONE);
        }
        // This is attached even when the row is GONE; a GONE view gets no clicks.
        mTvAllDay.setOnClickListener(this);
        mTvSegment.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        return view;
    }

    public void show(FragmentManager fragmentManager) {
        this.show(fragmentManager, TAG);
    }

    /**
     * Goes through the transaction overload, so this path also runs the transaction at once.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        this.show(ft, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        // Runs the pending add now, so the dialog is attached by the time show returns.
        getFragmentManager().executePendingTransactions();
        return result;
    }

    @Override
    public void onClick(View element) {
        // The listener runs before dismiss, and the mode is chosen from the clicked view's id.
        if (element.getId() == R.id.tvAllDayVideo) {
            if (listener != null) {
                listener.onDeleteConfirm(DELETE_MODE_ALLDAY);
            }
            dismiss();
        } else if (element.getId() == R.id.tvSegmentVideo) {
            if (listener != null) {
                listener.onDeleteConfirm(DELETE_MODE_SEGMENT);
            }
            dismiss();
        } else if (element.getId() == R.id.tvCancel) {
            dismiss();
        }
    }
}
