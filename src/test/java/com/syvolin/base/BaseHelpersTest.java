/*
 * Robolectric tests for two base helpers: a SeekBarEvent acts as a Comparator that orders events
 * by start time, and a KeyBoardListener sizes an activity's content child to the window's visible
 * frame when a global-layout pass runs.
 */
package com.syvolin.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.util.KeyBoardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    @Test
    public void seekBarEventsSortByStartTimeAndEqualStartsCompareEqual() {
        // This no-argument instance serves only as the comparator; the two events it sorts are
        // built with explicit times.
        SeekBarEvent order = new SeekBarEvent();
        SeekBarEvent late = new SeekBarEvent(30, 40, 10, "b", null, null);
        // In every event here the third argument is the second minus the first, for example 20 -
        // 10 = 10.
        SeekBarEvent early = new SeekBarEvent(10, 20, 10, "a", null, null);
        List<SeekBarEvent> events = new ArrayList<>(Arrays.asList(late, early));
        events.sort(order);
        assertEquals(Arrays.asList(early, late), events);
        // Only the start decides the order: this event also starts at 10, but ends at 50 rather
        // than 20, and still compares as 0.
        assertEquals(0, order.compare(early, new SeekBarEvent(10, 50, 40, "c", null, null)));
    }

    @Test
    public void keyBoardListenerFitsTheContentToTheVisibleFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView child = new TextView(activity);
        activity.setContentView(child, new FrameLayout.LayoutParams(100, 100));
        KeyBoardListener listener = new KeyBoardListener(activity);
        // The listener reacts to a layout pass, so the test dispatches one by hand instead of
        // waiting for a frame.
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect frame = new android.graphics.Rect();
        child.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.bottom, child.getLayoutParams().height);
        // The listener is released at the end so it does not stay registered on the view tree.
        listener.onDestroy();
    }
}
