package view;

import graphics.Insets;

/**
 * Wraps the platform's window insets. The type masks are the platform's own bits, for example 7
 * for the system bars and 32 for the mandatory system gestures.
 */
public final class WindowInsets {
    public final android.view.WindowInsets platformInsets;

    public WindowInsets(android.view.WindowInsets platformInsets) {
        this.platformInsets = platformInsets;
    }

    public Insets getInsets(int typeMask) {
        android.graphics.Insets insets = platformInsets.getInsets(typeMask);
        return new Insets(insets.left, insets.top, insets.right, insets.bottom);
    }

    /** The bottom inset of the system window. */
    public int getBottomInset() {
        return platformInsets.getSystemWindowInsetBottom();
    }
}
