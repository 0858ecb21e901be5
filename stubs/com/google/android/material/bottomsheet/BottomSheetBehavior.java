// Stand-in for the bottom sheet behaviour of the Material Components library: the served library
// has none of these members. Only the fields and the method that
// app.insets.BottomSheetInsetsListener uses; it does no layout.
package com.google.android.material.bottomsheet;

/**
 * Unlike the library class, not generic and not a CoordinatorLayout.Behavior.
 */
public class BottomSheetBehavior {
    /** Whether the bottom padding, the left padding and the right padding follow the insets. */
    public boolean o;
    public boolean p;
    public boolean q;
    /** Whether the left, right and top margins follow the insets. */
    public boolean s;
    public boolean t;
    public boolean u;
    /** The bottom inset, the mandatory gesture bottom inset and the top inset last applied. */
    public int v;
    public int m;
    public int w;

    /** Called after v or m may have changed; the real behaviour lays the sheet out again. */
    public void G() {
    }
}
