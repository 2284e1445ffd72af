package android.support.v4.view;

/** Stand-in for support-v4's PagerAdapter (material-calendarview 1.4.3): androidx's under the old name. */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
