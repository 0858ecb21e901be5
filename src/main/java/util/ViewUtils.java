/*
 * Holds static view helpers and cannot be instantiated. Its one check reads the resolved
 * direction, so an inherited or locale RTL counts.
 */
package util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the view's resolved layout direction is right-to-left. */
    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
