/*
 * Stand-in for the android-wheel library's change listener (kankan.wheel.widget): told each time a
 * wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
