/*
 * Robolectric tests for two reusable screens. The first checks that a CustomViewDialogFragment
 * sends clicks on caller-chosen button ids to its listener and closes only when dismissal is on.
 * The second checks that a SimpleBarRootFragment subclass puts its own layout under a bar, adds,
 * clicks and removes menu items by id, and finishes the activity from the navigation icon. Dialog
 * dismissal runs as a fragment transaction, so the first test drains the main looper before it
 * checks the result.
 */
package com.syvolin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.syvolin.base.ui.CustomViewDialogFragment;
import com.syvolin.base.ui.SimpleBarRootFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void customViewDialogButtonsReachTheListenerAndDismissUnlessTold() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The listener only records which side was clicked, so the final list shows both the
        // routing and the order of the clicks.
        CustomViewDialogFragment.DialogClickListener listener = new CustomViewDialogFragment.DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogFragment dialog) {
                clicks.add("left");
            }

            @Override
            public void onDialogRightBtnClick(DialogFragment dialog) {
                clicks.add("right");
            }
        };
        LinearLayout content = new LinearLayout(activity);
        Button left = new Button(activity);
        left.setId(View.generateViewId());
        Button right = new Button(activity);
        right.setId(View.generateViewId());
        content.addView(left);
        content.addView(right);
        // The dialog is handed its own content view plus the ids of the two buttons inside it, so
        // any layout can supply the left and right actions.
        CustomViewDialogFragment dialog = CustomViewDialogFragment.newInstance(listener)
                .setContentView(content).setLeftBtnId(left.getId()).setRightBtnId(right.getId())
                .setDismissDialog(false);
        dialog.show(activity.getSupportFragmentManager());
        right.performClick();
        // The dismissal, if any, is a posted fragment transaction, so the looper must run before
        // isAdded can be trusted.
        idle();
        assertTrue(dialog.isAdded());
        // Dismissal can be switched on while the dialog is showing, and the next click uses the
        // new setting.
        dialog.setDismissDialog(true);
        left.performClick();
        idle();
        assertEquals(List.of("right", "left"), clicks);
        // No fragments are left once the left click has dismissed the dialog.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * A minimal bar screen that supplies a layout and records the id of every menu view the user
     * clicks.
     */
    public static class TitledScreen extends SimpleBarRootFragment {
        final List<Integer> menuClicks = new ArrayList<>();

        @Override
        protected int injectLayoutId() {
            // This platform layout holds a single TextView with id text1, which the test then
            // finds through the screen.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onMenuItemClick(View v) {
            menuClicks.add(v.getId());
        }
    }

    @Test
    public void simpleBarScreenShowsItsContentUnderTheBarWithMenusAndBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitledScreen screen = new TitledScreen();
        // commitNow runs the transaction at once, so the screen's views exist on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertTrue(screen.findView(android.R.id.text1) instanceof TextView);
        // Menus are keyed by the id passed in; one holds an icon and one holds text, and both come
        // back through getMenu.
        screen.addMenu(7, android.R.drawable.ic_menu_search);
        screen.addTextMenu(8, android.R.string.ok);
        screen.getMenu(8).performClick();
        screen.getMenu(7).performClick();
        screen.removeMenu(7);
        // The clicks arrive in the order they were made, 8 and then 7, and removing menu 7
        // afterwards leaves the record as it is.
        assertEquals(List.of(8, 7), screen.menuClicks);
        assertEquals(null, screen.getMenu(7));
        // The navigation icon in the bar acts as Back and finishes the host activity.
        screen.findView(com.syvolin.yicamerasdkcore.R.id.ivNavigation).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
