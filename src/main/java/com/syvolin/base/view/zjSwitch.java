/*
 * A custom-drawn toggle: a click flips the checked flag, redraws and then calls the listener,
 * while setChecked changes the state and redraws without calling it. onDraw paints a pill-shaped
 * track and a white knob at the end that matches the state.
 */
package com.syvolin.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener; setChecked only sets it (the screens set
 * it from the camera's answers, and from inside the listener). Green track when on, grey when off.
 */
public class zjSwitch extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChanged(zjSwitch switchView, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnSwitchChangedListener listener;

    public zjSwitch(Context context) {
        this(context, null);
    }

    public zjSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            checked = !checked;
            invalidate();
            if (listener != null) {
                listener.onSwitchChanged(this, checked);
            }
        });
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48dp by 28dp and lets resolveSize follow the parent's exact or at-most size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.rgb(0x2E, 0xB8, 0x5C) : Color.rgb(0xBB, 0xBB, 0xBB));
        // A corner radius of half the height turns the track into a pill.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is 3px less than half the height; e.g. a switch 56px high and 96px wide
        // has a 25px knob centred 28px from the left when off and at 68px when on.
        canvas.drawCircle(checked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
