/*
 * Robolectric test that an EnableLayout passes taps to its child button until setNoClick(true) is
 * called, after which the button's click listener stops running.
 */
package com.syvolin.player.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class EnableLayoutTest {

    @Test
    public void inNoClickModeNoChildSeesATouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnableLayout layout = new EnableLayout(activity);
        Button child = new Button(activity);
        int[] clicks = {0};
        child.setOnClickListener(v -> clicks[0]++);
        layout.addView(child, 200, 200);
        activity.setContentView(layout);
        // Running the main looper's queue lets the pending layout finish, so the 200 by 200 child
        // sits at the tap point before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(layout);
        // The tap before this line reaches the button and counts one click. The tap after it is
        // swallowed, so the count stays at 1.
        layout.setNoClick(true);
        tap(layout);
        assertEquals(1, clicks[0]);
    }

    /**
     * Sends a down and then an up at 5,5 inside the child, 10 ms apart, then runs the looper,
     * because a View delivers its click through a runnable it posts after ACTION_UP.
     */
    private static void tap(EnableLayout layout) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
