/*
 * Shows a DateTimePickerView in a full-width dialog pinned to the bottom of the screen, configured
 * by chained setters before it is shown. The picker's save callback hands the selected positions
 * and the current repeat-day string to the OnSelectListener and then dismisses, while cancel only
 * dismisses. Tapping the repeat-day row opens CameraAlarmDateChooseActivity for a result, and the
 * string it returns replaces selectedDays and is pushed back into the picker. Settings are
 * restored from saved state in onCreate, and scroll events from the picker's constrained wheel
 * pair are passed on to the optional OnConstraintWheelViewListener.
 */
package com.syvolin.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvolin.player.setting.alarm.CameraAlarmDateChooseActivity;
import com.syvolin.player.view.DateTimePickerView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * 带选择日期的弹窗
 */
public class WheelPickerDialogFragment extends DialogFragment implements
        DateTimePickerView.OnSelectActionListener,
        DateTimePickerView.OnConstraintListener{
    
    private final static String TAG = "WheelPickerDialogFragment";
    
    /**
     * These settings are copied into the picker only once, in initView, so set them through the
     * chained setters before the dialog is shown. All but the listeners are saved with the
     * instance state.
     */
    private OnSelectListener onSelectListener;
    private OnConstraintWheelViewListener onConstraintWheelViewListener;
    private DateTimePickerView dateTimePickerView;
    private List<String[]> dataSet;
    private List<String> labels;
    private List<Integer> defaultSelectedPositions;
    private String selectedDays;
    private boolean isRepeatDayShow, isBottomButton;
    private boolean isCyclic;
    /**
     * True when an earlier instance of this dialog had an OnSelectListener that could not be
     * carried over through saved state; onStart reads it.
     */
    private boolean listenerLost;
    private static final String KEY_DATA_SET = "dataSet";
    private static final String KEY_LABELS = "labels";
    private static final String KEY_DEFAULT_SELECTED_POSITIONS = "defaultSelectedPositions";
    private static final String KEY_SELECTED_DAYS = "selectedDays";
    private static final String KEY_REPEAT_DAY_SHOW = "isRepeatDayShow";
    private static final String KEY_BOTTOM_BUTTON = "isBottomButton";
    private static final String KEY_CYCLIC = "isCyclic";
    private static final String KEY_LISTENER_LOST = "listenerLost";
    
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Restores only on recreation; a fresh dialog keeps whatever the setters stored before it
        // was added.
        if (savedInstanceState != null) {
            dataSet = (List<String[]>) savedInstanceState.getSerializable(KEY_DATA_SET);
            labels = (List<String>) savedInstanceState.getSerializable(KEY_LABELS);
            defaultSelectedPositions = (List<Integer>) savedInstanceState.getSerializable(KEY_DEFAULT_SELECTED_POSITIONS);
            selectedDays = savedInstanceState.getString(KEY_SELECTED_DAYS);
            isRepeatDayShow = savedInstanceState.getBoolean(KEY_REPEAT_DAY_SHOW);
            isBottomButton = savedInstanceState.getBoolean(KEY_BOTTOM_BUTTON);
            isCyclic = savedInstanceState.getBoolean(KEY_CYCLIC);
            listenerLost = savedInstanceState.getBoolean(KEY_LISTENER_LOST);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // dataSet must be non-null by the time state is saved, while labels and positions may be
        // null and are saved as null. Each list is copied into an ArrayList so the bundle holds a
        // Serializable type.
        outState.putSerializable(KEY_DATA_SET, new ArrayList<>(dataSet));
        outState.putSerializable(KEY_LABELS, labels == null ? null : new ArrayList<>(labels));
        outState.putSerializable(KEY_DEFAULT_SELECTED_POSITIONS, defaultSelectedPositions == null ? null : new ArrayList<>(defaultSelectedPositions));
        outState.putString(KEY_SELECTED_DAYS, selectedDays);
        outState.putBoolean(KEY_REPEAT_DAY_SHOW, isRepeatDayShow);
        outState.putBoolean(KEY_BOTTOM_BUTTON, isBottomButton);
        outState.putBoolean(KEY_CYCLIC, isCyclic);
        // Set when a listener exists now or was already lost, so the flag survives repeated
        // recreation until onStart dismisses the dialog.
        outState.putBoolean(KEY_LISTENER_LOST, onSelectListener != null || listenerLost);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A picker recreated without the listener it had can deliver nothing, so it closes.
        if (onSelectListener == null && listenerLost) {
            dismiss();
        }
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wheel_picker_dialog, container, false);
        // The dialog already exists when onCreateView runs, so its window can be styled here.
        initWindow();
        initView(root);
        return root;
    }
    
    private void initWindow(){
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0,0,0,0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes a full-width
            // sheet along the bottom edge, and the zero decor padding lets it reach the screen
            // edges.
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
    }
    
    private void initView(View root){
        // The fragment registers itself for both the save, cancel and repeat-day actions and the
        // constraint-scroll events, then copies each stored setting into the picker.
        dateTimePickerView = root.findViewById(R.id.datePickerView);
        dateTimePickerView.setOnSelectActionListener(this);
        dateTimePickerView.setOnConstraintListener(this);
        dateTimePickerView.setRepeatDays(selectedDays);
        dateTimePickerView.setCyclic(isCyclic);
        dateTimePickerView.setShowRepeatDay(isRepeatDayShow);
        dateTimePickerView.setBottomButton(isBottomButton);
        dateTimePickerView.setWheelDataSetAndLabels(dataSet,labels,defaultSelectedPositions);
    }
    
    @Override
    public void onSave(DateTimePickerView view) {
        List<Integer> selectedPositions = view.getSelectedPositions();
        // The selectedDays passed here is the field, holding the setter value or the latest
        // chooser result, not a value read from the picker. The dialog closes whether or not a
        // listener is set.
        if (onSelectListener != null) {
            onSelectListener.onSelected(this,selectedPositions,selectedDays);
        }
        dismiss();
    }
    
    @Override
    public void onCancel(DateTimePickerView view) {
        dismiss();
    }
    
    @Override
    public void onRepeatDayClicked(DateTimePickerView view) {
        Intent intent = new Intent(getActivity(), CameraAlarmDateChooseActivity.class);
        intent.putExtra("CustomizeAlertDateIndex",selectedDays);
        // Request code 2010 and the CustomizeAlertDateIndex extra key must match the ones checked
        // in onActivityResult; the current day string goes out under the same key it comes back
        // under.
        startActivityForResult(intent,2010);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled result leaves selectedDays unchanged.
        if (requestCode == 2010 && resultCode == Activity.RESULT_OK) {
            selectedDays = data.getStringExtra("CustomizeAlertDateIndex");
            dateTimePickerView.setRepeatDays(selectedDays);
        }
    }
    
    @Override
    public void onConstraintWheelViewScrolled(WheelView firstWheel, WheelView secondWheel) {
        // The fragment passes itself with both wheels; with no listener set, scrolls are ignored.
        if (onConstraintWheelViewListener != null) {
            onConstraintWheelViewListener.onConstraintWheelScrolled(this,firstWheel,secondWheel);
        }
    }
    
    public WheelPickerDialogFragment setOnConstraintWheelViewListener(OnConstraintWheelViewListener onConstraintWheelViewListener) {
        this.onConstraintWheelViewListener = onConstraintWheelViewListener;
        return this;
    }
    
    public WheelPickerDialogFragment setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }
    
    public WheelPickerDialogFragment setDataSet(List<String[]> dataSet) {
        this.dataSet = dataSet;
        return this;
    }
    
    public WheelPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }
    
    public WheelPickerDialogFragment setDefaultSelectedPositions(List<Integer> defaultSelectedPositions) {
        this.defaultSelectedPositions = defaultSelectedPositions;
        return this;
    }
    
    /**
     * Sent to the repeat-day chooser and, if the chooser is never used, returned unchanged to
     * OnSelectListener; may be null.
     */
    public WheelPickerDialogFragment setSelectedDays(String selectedDays) {
        this.selectedDays = selectedDays;
        return this;
    }
    
    public WheelPickerDialogFragment setRepeatDayShow(boolean repeatDayShow) {
        isRepeatDayShow = repeatDayShow;
        return this;
    }
    
    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
        return this;
    }
    
    public WheelPickerDialogFragment setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        return this;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the select listener here means a view recreated in this same instance delivers
        // no selection unless setOnSelectListener is called again.
        onSelectListener = null;
        // Detaching the picker's action callback keeps it from calling back into this fragment
        // after its view is gone.
        dateTimePickerView.setOnSelectActionListener(null);
        dateTimePickerView = null;
    }
    
    public interface OnSelectListener{
        /**
         * Receives the dialog, the positions from the picker's getSelectedPositions, and the
         * current repeat-day string.
         */
        void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment,List<Integer> selectedPositions,String selectedDays);
    }
    
    public interface OnConstraintWheelViewListener{
        /**
         * Called for each constraint-scroll event the picker reports, with the two wheels it
         * passes.
         */
        void onConstraintWheelScrolled(WheelPickerDialogFragment wheelPickerDialogFragment,WheelView firstWheel,WheelView secondWheel);
    }
}
