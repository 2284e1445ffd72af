/*
 * A RelativeLayout that can block all touch input: after setNoClick(true), every event is
 * swallowed before any child sees it.
 */
package com.syvolin.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EnableLayout extends RelativeLayout {
    boolean isNoClick = false;
    public EnableLayout(Context context) {
        super(context);
    }

    public EnableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoClick(boolean noClick){
        this.isNoClick = noClick;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super marks the event handled, so neither the children
        // nor this layout's onTouchEvent run.
        if (isNoClick) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
