/*
 * Small replacement for the open-source android-wheel widget (kankan.wheel.widget.WheelView), which
 * no registry serves: a vertical wheel of text items; dragging up or down turns it an item at a
 * time, wrapping round when cyclic. It draws the current item and one item above and below.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private boolean drawShadows = true;
    private int currentItem;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Turns the wheel to the item; out of range wraps when cyclic, else is ignored. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        currentItem = index;
        invalidate();
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // dragging up brings the next items into the middle
            int steps = (int) ((lastY - event.getY()) / itemHeight());
            if (steps != 0) {
                setCurrentItem(currentItem + steps);
                lastY -= steps * itemHeight();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float middle = getHeight() / 2f + paint.getTextSize() / 3;
        for (int offset = -1; offset <= 1; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = (index + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : (drawShadows ? Color.LTGRAY : Color.GRAY));
            canvas.drawText(String.valueOf(adapter.getItemText(index)), getWidth() / 2f, middle + offset * itemHeight(), paint);
        }
    }
}
