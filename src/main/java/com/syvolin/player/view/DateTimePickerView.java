/*
 * A vertical picker built in code: a Cancel/Save bar, a repeat-day row and a row of WheelViews.
 * setWheelDataSetAndLabels builds the wheels from data arrays with optional labels and start
 * positions, and getSelectedPositions reads them back in the same order. The bar and the repeat
 * row only forward clicks to OnSelectActionListener. A touch that changes a wheel's item reports
 * the first two wheels to OnConstraintListener.
 */
package com.syvolin.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.player.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A row of wheels (one per data array, each with its label), a repeat-day row and Cancel/Save
 * buttons at the top or at the bottom. Repeat days are day numbers 1 (Monday) to 7 joined by commas.
 */
public class DateTimePickerView extends LinearLayout {

    public interface OnSelectActionListener {
        void onSave(DateTimePickerView view);

        void onCancel(DateTimePickerView view);

        void onRepeatDayClicked(DateTimePickerView view);
    }

    /** Told when a user turns a wheel, with the first two wheels, so that a caller can keep them in step. */
    public interface OnConstraintListener {
        void onConstraintWheelViewScrolled(WheelView firstWheel, WheelView secondWheel);
    }

    private final LinearLayout buttonBar;
    private final TextView repeatDayView;
    private final LinearLayout wheelRow;
    /**
     * Wheels are kept in data-array order. Labels are separate views in wheelRow, so wheelRow's
     * children and this list do not match one to one.
     */
    private final List<WheelView> wheels = new ArrayList<>();
    private OnSelectActionListener onSelectActionListener;
    private OnConstraintListener onConstraintListener;
    /**
     * Kept so that wheels created by a later setWheelDataSetAndLabels call take the last setCyclic
     * value.
     */
    private boolean cyclic;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buttonBar = new LinearLayout(context);
        TextView cancel = button(context, android.R.string.cancel);
        cancel.setId(R.id.datePickerCancel);
        cancel.setOnClickListener(v -> {
            if (onSelectActionListener != null) {
                onSelectActionListener.onCancel(this);
            }
        });
        TextView save = button(context, android.R.string.ok);
        save.setId(R.id.datePickerSave);
        save.setOnClickListener(v -> {
            if (onSelectActionListener != null) {
                onSelectActionListener.onSave(this);
            }
        });
        buttonBar.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        repeatDayView = button(context, R.string.picker_repeat_days);
        repeatDayView.setId(R.id.datePickerRepeatDays);
        repeatDayView.setOnClickListener(v -> {
            if (onSelectActionListener != null) {
                onSelectActionListener.onRepeatDayClicked(this);
            }
        });
        wheelRow = new LinearLayout(context);
        // The order starts as button bar, repeat row, then wheels; setBottomButton moves only the
        // bar.
        addView(buttonBar);
        addView(repeatDayView);
        addView(wheelRow);
    }

    private static TextView button(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // This is 48 dp in pixels, so on a screen with density 2 the minimum height is 96 px.
        view.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    public void setOnSelectActionListener(OnSelectActionListener listener) {
        onSelectActionListener = listener;
    }

    public void setOnConstraintListener(OnConstraintListener listener) {
        onConstraintListener = listener;
    }

    /**
     * Each day is trimmed and parsed with Integer.parseInt, so "1, 7" shows Monday and Sunday, and
     * a non-number throws NumberFormatException. Null or empty input leaves only the label.
     */
    public void setRepeatDays(String days) {
        StringBuilder names = new StringBuilder();
        if (!TextUtils.isEmpty(days)) {
            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            for (String day : days.split(",")) {
                // 1 is Monday, 7 Sunday; the symbols run Sunday (1) to Saturday (7)
                int n = Integer.parseInt(day.trim());
                // For example, 3 gives 3 % 7 + 1 = 4, the Wednesday symbol, and 7 gives 1, Sunday.
                names.append(names.length() > 0 ? " " : "").append(weekdays[n % 7 + 1]);
            }
        }
        // The label and a space are always written, even when there are no days.
        repeatDayView.setText(getContext().getString(R.string.picker_repeat_days) + " " + names);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (WheelView wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void setShowRepeatDay(boolean show) {
        repeatDayView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBottomButton(boolean bottom) {
        removeView(buttonBar);
        // After the removal the view has two children, so bottom places the bar after the wheels,
        // and otherwise before the repeat row.
        addView(buttonBar, bottom ? getChildCount() : 0);
    }

    public void setWheelDataSetAndLabels(List<String[]> dataSet, List<String> labels, List<Integer> defaultPositions) {
        // Each call rebuilds every wheel and label, which drops earlier selections.
        wheelRow.removeAllViews();
        wheels.clear();
        for (int i = 0; i < dataSet.size(); i++) {
            WheelView wheel = new WheelView(getContext(), null) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    int before = getCurrentItem();
                    boolean handled = super.onTouchEvent(event);
                    // This fires only when the touch changed this wheel's item and there are at
                    // least two wheels. It passes the first two wheels whichever wheel turned, and
                    // setCurrentItem calls from code never trigger it.
                    if (getCurrentItem() != before && onConstraintListener != null && wheels.size() > 1) {
                        onConstraintListener.onConstraintWheelViewScrolled(wheels.get(0), wheels.get(1));
                    }
                    return handled;
                }
            };
            wheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), dataSet.get(i)));
            wheel.setCyclic(cyclic);
            // defaultPositions and labels may be null or shorter than dataSet. Wheels past their
            // end keep WheelView's own starting item and get no label.
            if (defaultPositions != null && i < defaultPositions.size()) {
                wheel.setCurrentItem(defaultPositions.get(i));
            }
            wheels.add(wheel);
            wheelRow.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (labels != null && i < labels.size()) {
                TextView label = new TextView(getContext());
                label.setText(labels.get(i));
                label.setGravity(Gravity.CENTER_VERTICAL);
                wheelRow.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Returns one entry per wheel in data-set order; the list is empty before the first
     * setWheelDataSetAndLabels call.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (WheelView wheel : wheels) {
            positions.add(wheel.getCurrentItem());
        }
        return positions;
    }
}
