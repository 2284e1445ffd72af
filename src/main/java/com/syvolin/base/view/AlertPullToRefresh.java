/*
 * Intercepts a vertical drag only when the first child can no longer scroll that way, then on
 * release compares the drag with 48dp to start a header or footer refresh. The refreshing flag
 * blocks further pulls until one of the complete methods clears it.
 */
package com.syvolin.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around a list: pulling down at its top refreshes the header, pulling up at its
 * end the footer, until the owner says the refresh is complete.
 */
public class AlertPullToRefresh extends LinearLayout {
    private static final int PULL_DISTANCE_DP = 48;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AlertPullToRefresh view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(AlertPullToRefresh view);
    }

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean refreshing;
    private float downY;

    public AlertPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /**
     * Both complete methods clear the same flag, so either one ends whichever refresh is running.
     */
    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing && getChildCount() > 0) {
            View list = getChildAt(0);
            float dy = e.getY() - downY;
            // Pulling down counts only at the list's top and pulling up only at its end; elsewhere
            // the child keeps the move and scrolls.
            return (dy > 0 && !list.canScrollVertically(-1)) || (dy < 0 && !list.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && !refreshing) {
            float dy = e.getY() - downY;
            // The threshold in pixels, e.g. 48 * 2.0 = 96 at density 2, so a 100px pull down
            // starts a header refresh and an 80px one does nothing.
            float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            if (dy > distance && headerListener != null) {
                refreshing = true;
                headerListener.onHeaderRefresh(this);
            } else if (dy < -distance && footerListener != null) {
                refreshing = true;
                footerListener.onFooterRefresh(this);
            }
        }
        // Returning true keeps the rest of the gesture, up to ACTION_UP, coming here.
        return true;
    }
}
