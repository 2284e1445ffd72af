/*
 * Robolectric tests of two views: a DetectAreaView whose taps toggle flags in a shared array of
 * four booleans and hand that array to a listener, and a MarqueeTextView that still reports focus
 * while a sibling holds it.
 */
package com.syvolin.player.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syvolin.player.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectAreaViewTest {

    @Test
    public void eachTapTogglesOneOfTheFourAreasAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetectAreaView view = new DetectAreaView(activity);
        // The view writes into this same array, so the taps below flip these very flags; the later
        // check that the listener received this exact array confirms it.
        boolean[] area = {false, false, false, false};
        view.setArea(area);
        List<boolean[]> told = new ArrayList<>();
        // Each notification appends the array it carries, so the size of told counts
        // notifications.
        view.setIDetectAreaClickListener(told::add);
        view.measure(0, 0);
        // Measure specs of 0 are UNSPECIFIED with size 0, which lets the view pick its own size.
        // Layout then places it at that size, so the width and height read below are real.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        int w = view.getWidth();
        int h = view.getHeight();
        // Each tap lies 3 pixels inside the midpoint of one edge, in the order top, left, right
        // and bottom, so that after all four every flag is true.
        float[][] taps = {{w / 2f, 3}, {3, h / 2f}, {w - 3, h / 2f}, {w / 2f, h - 3}};
        for (float[] tap : taps) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tap[0], tap[1], 0));
        }
        assertArrayEquals(new boolean[]{true, true, true, true}, area);
        assertEquals(4, told.size());
        assertSame(area, told.get(3));
        // Tapping the top again turns its flag off and notifies a fifth time. The following
        // ACTION_UP on the right edge neither toggles nor notifies, which leaves 5 notifications
        // and 3 set flags.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2f, 3, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w - 3, h / 2f, 0));
        assertEquals(5, told.size());
        assertEquals(3, count(area));
    }

    @Test
    public void marqueeTextKeepsScrollingWhileAnotherViewHasTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        MarqueeTextView marquee = new MarqueeTextView(activity);
        View other = new View(activity);
        other.setFocusable(true);
        root.addView(marquee);
        root.addView(other);
        activity.setContentView(root);
        other.requestFocus();
        assertTrue(other.isFocused() && marquee.isFocused());
    }

    /**
     * Counts the true entries; for {true, false, true, true} it returns 3.
     */
    private static int count(boolean[] area) {
        int n = 0;
        for (boolean b : area) {
            n += b ? 1 : 0;
        }
        return n;
    }
}
