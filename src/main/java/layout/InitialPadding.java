/*
 * Holds a view's start, end and bottom padding from before insets, so each insets pass adds to
 * these base values instead of accumulating.
 */
package layout;

/**
 * A view's padding as it was before any window insets were applied, by relative side.
 */
public final class InitialPadding {
    public final int start;
    public final int end;
    public final int bottom;

    public InitialPadding(int start, int end, int bottom) {
        this.start = start;
        this.end = end;
        this.bottom = bottom;
    }
}
