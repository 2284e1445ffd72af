/*
 * Small replacement for the app's wheel (kankan.wheel.widget.CustomWheelView): the wheel of
 * WheelView with the padding of its selection band (foreground) on either side.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CustomWheelView extends WheelView {

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroudDrawableLeftPadding(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setForegroudDrawableRightPadding(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }
}
