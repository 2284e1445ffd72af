package com.syvolin.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of an alert's thumbnail (drawn as a plain image view).
 */
public class RoundImageView2 extends AppCompatImageView {

    public RoundImageView2(Context context) {
        super(context);
    }

    public RoundImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
