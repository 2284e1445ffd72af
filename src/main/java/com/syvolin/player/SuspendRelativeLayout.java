/*
 * Lets a view added through a WindowManager be dragged by its frame. The frame takes every touch
 * from its children. A drag past the system touch slop moves the window by updating its layout
 * params, and a touch released without such a drag goes to the OnMotionClickListener with its up
 * event. init must supply the window manager, params and root before the first touch.
 */
package com.syvolin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * The floating window's frame: a drag moves the window (its layout params, through the window
 * manager); a touch that does not move is a click, reported with its event.
 */
public class SuspendRelativeLayout extends RelativeLayout {

    public interface OnMotionClickListener {
        void onMotionClick(View v, MotionEvent event);
    }

    private OnMotionClickListener onMotionClickListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View root;
    /**
     * This is the finger's screen position at ACTION_DOWN. Raw coordinates stay valid while the
     * window moves under the finger.
     */
    private float downX, downY;
    /**
     * The window's position at ACTION_DOWN; each move adds the finger's offset to it.
     */
    private int startX, startY;
    private boolean moved;

    public SuspendRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMotionClickListener(OnMotionClickListener listener) {
        onMotionClickListener = listener;
    }

    public void init(WindowManager windowManager, WindowManager.LayoutParams params, View root) {
        this.windowManager = windowManager;
        this.params = params;
        this.root = root;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because this returns true, children never receive touches; a tap reaches the app only
        // through onMotionClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, moved stays true for the rest of the gesture. With an 8 px
                // slop, dx = dy = 5 (7.1 px) does nothing, while dx = dy = 6 (8.5 px) starts the
                // drag.
                if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    // The offset counts from the down point, so the window does not jump by the
                    // slop when dragging starts.
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(root, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && onMotionClickListener != null) {
                    onMotionClickListener.onMotionClick(this, event);
                }
                return true;
            default:
                // Other actions, such as cancel, go to RelativeLayout, so a cancelled gesture
                // reports no click.
                return super.onTouchEvent(event);
        }
    }
}
