/*
 * Stand-in for androidx.percentlayout's PercentLayoutHelper (not served by the registries this build
 * reaches): only the percent sizes that PelvovikCallFragment sets.
 */
package androidx.percentlayout.widget;

import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** A child's size as a fraction of its parent's; a negative value leaves that dimension as laid out. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            if (widthPercent >= 0) {
                params.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
        }
    }
}
