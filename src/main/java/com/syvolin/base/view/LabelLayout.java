/*
 * Builds the row in code from its XML attributes: a vertical column of title and subtitle that
 * takes the free width, then the description, then an indicator chosen by an integer attribute.
 * The getters hand the subtitle, description and indicator to the screen to fill in or listen to.
 */
package com.syvolin.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.yicamerasdkcore.R;

/**
 * A settings row: title with a subtitle under it, a description at the end, then its indicator
 * (label_indicatorType): an arrow (a screen opens), a zjSwitch, or none.
 */
public class LabelLayout extends LinearLayout {
    private static final int INDICATOR_ARROW = 0;
    private static final int INDICATOR_SWITCH = 1;

    private final TextView subtitleView;
    private final TextView descriptionView;
    private View indicatorView;

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels; e.g. at density 3 that is 48px on the sides and 24px at top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(a.getString(R.styleable.LabelLayout_label_title));
        titleView.setTextSize(16);
        subtitleView = new TextView(context);
        subtitleView.setText(a.getString(R.styleable.LabelLayout_label_subTitle));
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 makes the text column take whatever space the description and
        // indicator leave, pushing those to the end.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        descriptionView = new TextView(context);
        descriptionView.setText(a.getString(R.styleable.LabelLayout_label_description));
        addView(descriptionView);
        // Without the attribute the row gets an arrow; a value other than 0 or 1 gets no
        // indicator, and getIndicatorView then returns null.
        int indicatorType = a.getInt(R.styleable.LabelLayout_label_indicatorType, INDICATOR_ARROW);
        // Recycled only after every attribute has been read.
        a.recycle();
        if (indicatorType == INDICATOR_SWITCH) {
            indicatorView = new zjSwitch(context);
        } else if (indicatorType == INDICATOR_ARROW) {
            TextView arrow = new TextView(context);
            arrow.setText(" >");
            indicatorView = arrow;
        }
        if (indicatorView != null) {
            addView(indicatorView);
        }
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }
}
