/*
 * Applies window insets to a bottom-sheet container view, using the initial padding recorded in an
 * InitialPadding as the base for each pass. Side padding comes from the system-bar insets, and
 * each side is changed only when its flag on the sheet's BottomSheetBehavior is set. Margins are
 * rewritten only where they differ, and some inset values are stored on the behavior. The method
 * returns the same insets object it received.
 */
package app.insets;

import androidx.core.graphics.Insets;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.ads.v1_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import util.ViewUtils;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import layout.InitialPadding;

public final class BottomSheetInsetsListener implements OnApplyWindowInsetsListener {
    public Object sheetHolder;
    public Object paddingHolder;

    /**
     * Both arguments are stored as Object and cast back in onApplyWindowInsets, so they must be a
     * v1_2 and an InitialPadding or that cast throws ClassCastException.
     */
    public BottomSheetInsetsListener(v1_2 sheet, InitialPadding padding) {
        this.sheetHolder = sheet;
        this.paddingHolder = padding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Obtain the two types of window insets used below.
        v1_2 sheet = (v1_2) sheetHolder;
        InitialPadding padding = (InitialPadding)paddingHolder;
        // Padding is rebuilt from these recorded values, not from the view's current padding, so
        // repeated inset dispatches do not add insets on top of insets.
        int initialPaddingStart = padding.start;
        int initialPaddingEnd = padding.end;
        int initialPaddingBottom = padding.bottom;
        Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets mandatorySystemGestureInsets =
                windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());

        BottomSheetBehavior behavior = (BottomSheetBehavior)sheet.i;
        // Update the additional fields related to window insets in the behavior.
        behavior.w = systemBarsInsets.top;

        // The layout direction decides which initial padding goes on which side.
        boolean isRtl = ViewUtils.isLayoutRtl(view);

        // Set the padding of the container depending on the appearance of navigation bar and insets.
        int bottomPadding = view.getPaddingBottom();
        // Each side starts from the current padding, so a side whose flag is off keeps what it
        // already has.
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingRight();

        if (behavior.o) {
            // Example: an initial bottom of 16 and a bottom inset of 48 give a bottom padding of
            // 64.
            behavior.v = windowInsets.getSystemWindowInsetBottom();
            bottomPadding = initialPaddingBottom + behavior.v;
        }

        if (behavior.p) {
            // In RTL the left edge is the end side, so the initial end padding is placed on the
            // left and the start padding on the right.
            leftPadding = (isRtl ? initialPaddingEnd : initialPaddingStart) + systemBarsInsets.left;
        }

        if (behavior.q) {
            rightPadding = (isRtl ? initialPaddingStart : initialPaddingEnd) + systemBarsInsets.right;
        }

        // The cast requires the view's layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean dirtyBit = false;

        if (behavior.s && marginLayoutParams.leftMargin != systemBarsInsets.left) {
            marginLayoutParams.leftMargin = systemBarsInsets.left;
            dirtyBit = true;
        }

        if (behavior.t && marginLayoutParams.rightMargin != systemBarsInsets.right) {
            marginLayoutParams.rightMargin = systemBarsInsets.right;
            dirtyBit = true;
        }

        if (behavior.u && marginLayoutParams.topMargin != systemBarsInsets.top) {
            marginLayoutParams.topMargin = systemBarsInsets.top;
            dirtyBit = true;
        }

        // Layout params are set again only when a margin actually changed, so dispatches that
        // leave the margins the same cause no extra layout request.
        if (dirtyBit) {
            view.setLayoutParams(marginLayoutParams);
        }

        // Top padding is kept as it is; the top inset goes to behavior.w and, when u is set, to
        // the top margin.
        view.setPadding(
                leftPadding,
                view.getPaddingTop(),
                rightPadding,
                bottomPadding);

        if (sheet.h) {
            behavior.m = mandatorySystemGestureInsets.bottom;
        }

        // G() runs only when o or h is set, after the padding and m have been updated.
        if (behavior.o || sheet.h) {
            behavior.G();
        }

        return windowInsets;
    }
}
