package view;

import android.view.View;

/**
 * Applies window insets to a view.
 */
public interface InsetsListener {
    WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets);
}
