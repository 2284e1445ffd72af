/*
 * Stand-in for the android-wheel library's adapter interface (kankan.wheel.widget.adapters), which no
 * registry serves: the items a WheelView shows, as text.
 */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
