/*
 * A TextView that always reports itself as focused, so its text marquee keeps scrolling without
 * real focus.
 */
package com.syvolin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终报告已获得焦点，使跑马灯保持滚动
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the real focus state, so the view counts as focused even when another view holds
     * input focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
