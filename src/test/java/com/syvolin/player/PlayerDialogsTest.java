/*
 * Exercises two player dialogs in Robolectric. WheelPickerDialogFragment has its wheels turned by
 * synthetic drags and its repeat days chosen through CameraAlarmDateChooseActivity, and it is also
 * checked across activity recreation. GuideVideoSwitchDialogFragment must pass both of its buttons
 * to its listener and close each time. Main-looper work such as showing, dismissing and restoring
 * fragments runs only when idle is called, so every step that changes fragments is followed by it
 * before views are read.
 */
package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.syvolin.player.setting.alarm.CameraAlarmDateChooseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    @Test
    public void wheelPickerGivesTheTurnedPositionsAndTheChosenRepeatDays() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        // Counts calls of the constraint listener; a one-element array lets the lambda change it.
        int[] constraints = {0};
        WheelPickerDialogFragment picker = new WheelPickerDialogFragment()
                .setDataSet(Arrays.asList(new String[]{"00", "01", "02", "03"}, new String[]{"00", "30"}))
                .setLabels(Arrays.asList("h", "min"))
                .setDefaultSelectedPositions(Arrays.asList(1, 0))
                .setSelectedDays("1,2")
                .setRepeatDayShow(true)
                .setOnConstraintWheelViewListener((dialog, first, second) -> constraints[0]++)
                .setOnSelectListener((dialog, positions, days) -> chosen.add(positions + " " + days));
        picker.show(activity.getSupportFragmentManager(), "picker");
        idle();
        View root = picker.getView();
        List<WheelView> wheels = new ArrayList<>();
        // Wheels are collected depth-first in layout order, so index 0 is the hour wheel and index
        // 1 the minute wheel.
        findWheels(root, wheels);
        // The hour wheel starts at 1 and moves 2 items to 3; the minute wheel starts at 0 and
        // moves 1 item to 1, giving positions [3, 1].
        drag(wheels.get(0), 2);
        drag(wheels.get(1), 1);

        root.findViewById(R.id.datePickerRepeatDays).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The chooser is started with the current days in the CustomizeAlertDateIndex extra.
        assertEquals("1,2", request.getStringExtra("CustomizeAlertDateIndex"));
        Activity chooser = Robolectric.buildActivity(CameraAlarmDateChooseActivity.class, request).setup().get();
        ViewGroup days = (ViewGroup) chooser.findViewById(android.R.id.content);
        ViewGroup list = (ViewGroup) days.getChildAt(0);
        ((CheckBox) list.getChildAt(0)).setChecked(false);
        ((CheckBox) list.getChildAt(6)).setChecked(true);
        // Unchecking the first box and checking the seventh turns "1,2" into "2,7"; child 7 is the
        // view that returns them.
        list.getChildAt(7).performClick();
        // The chooser's result intent is delivered to the host activity so the picker can read the
        // new days.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();

        root.findViewById(R.id.datePickerSave).performClick();
        idle();
        // The select listener fires once, on save, with positions and days; the constraint
        // listener ran once for each of the two drags.
        assertEquals(Arrays.asList("[3, 1] 2,7"), chosen);
        assertEquals(2, constraints[0]);
    }

    @Test
    public void aRecreatedWheelPickerKeepsItsWheelsAndClosesIfItsListenerIsGone() {
        // The controller is kept so the host activity can be recreated, as on a configuration
        // change.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        new WheelPickerDialogFragment().setDataSet(Arrays.asList(new String[]{"00", "01"}, new String[]{"00", "30"}))
                .setOnSelectListener((dialog, positions, days) -> { })
                .show(host.get().getSupportFragmentManager(), "picker");
        new WheelPickerDialogFragment().setDataSet(Arrays.asList(new String[]{"00", "01", "02"}, new String[]{"00", "30"}))
                .setDefaultSelectedPositions(Arrays.asList(2, 1))
                .show(host.get().getSupportFragmentManager(), "plain");
        idle();
        // After recreation the fragment that had a select listener is gone, while the plain one
        // comes back with its wheels at its default positions 2 and 1.
        host.recreate();
        idle();
        assertEquals(null, host.get().getSupportFragmentManager().findFragmentByTag("picker"));
        List<WheelView> wheels = new ArrayList<>();
        findWheels(host.get().getSupportFragmentManager().findFragmentByTag("plain").getView(), wheels);
        assertEquals(Arrays.asList(2, 1), Arrays.asList(wheels.get(0).getCurrentItem(), wheels.get(1).getCurrentItem()));
    }

    @Test
    public void guideDialogButtonsReachTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        GuideVideoSwitchDialogFragment.GuideVideoSwitchDialogClickListener listener =
                new GuideVideoSwitchDialogFragment.GuideVideoSwitchDialogClickListener() {
                    @Override
                    public void onDialogCancelClick() {
                        clicks.add("cancel");
                    }

                    @Override
                    public void onDialogToSettingClick() {
                        clicks.add("settings");
                    }
                };
        // A new dialog is shown for each button, and each click dismisses its dialog, so no
        // fragment remains at the end.
        for (int button : new int[]{R.id.cancel, R.id.toSetting}) {
            GuideVideoSwitchDialogFragment dialog = GuideVideoSwitchDialogFragment.newInstance(listener);
            dialog.show(activity.getSupportFragmentManager());
            idle();
            dialog.getView().findViewById(button).performClick();
            idle();
        }
        assertEquals(Arrays.asList("cancel", "settings"), clicks);
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Depth-first walk that adds every WheelView it finds and does not look inside a WheelView.
     */
    private static void findWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Drags the wheel up by the given number of items, as a finger does. */
    private static void drag(WheelView wheel, int items) {
        // One item is taken as 40 dp; with density 1 and items 2, the finger moves from y 200 to
        // 119, and the extra pixel carries the drag just past two items.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share down time t, with the move 50 ms and the up 60 ms later, so the
        // wheel sees one short gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 - items * step - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 200 - items * step - 1, 0));
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
