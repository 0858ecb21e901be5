/*
 * Checks BottomSheetInsetsListener, SlotState.fromState and NullableFlagsState equality. The
 * insets tests share one counting behaviour, one sheet and one view. Each test first sets the
 * behaviour's boolean fields, then applyInsets wires the sheet to the behaviour, resets the view
 * and runs the listener. The asserts then read the view's padding and margins and the behaviour's
 * fields.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;

import app.insets.BottomSheetInsetsListener;
import app.slot.SlotState;
import app.state.NullableFlagsState;

import com.google.android.gms.internal.ads.v1_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import layout.InitialPadding;
import model.SlotInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Counts calls to G(), so the tests can assert whether and how often the listener invoked it.
     */
    private static class CountingBehavior extends BottomSheetBehavior {
        int relayouts;

        @Override
        public void G() {
            relayouts++;
        }
    }

    private final CountingBehavior behavior = new CountingBehavior();
    private final v1_2 sheet = new v1_2();
    private final View view = new View(RuntimeEnvironment.getApplication());

    /** Applies system bars (1, 2, 3, 4) and a bottom gesture inset of 48 to a view padded (5, 6, 7, 8). */
    private void applyInsets() {
        sheet.i = behavior;
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
        // The padding (5, 6, 7, 8) is what the view keeps on any side the listener leaves alone.
        // InitialPadding (10, 20, 16) is the base that inset padding is added to.
        view.setPadding(5, 6, 7, 8);
        android.view.WindowInsets platform = new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.systemBars(), android.graphics.Insets.of(1, 2, 3, 4))
                .setInsets(android.view.WindowInsets.Type.mandatorySystemGestures(), android.graphics.Insets.of(0, 0, 0, 48))
                .build();
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(platform);
        // assertSame requires the listener to return the same insets object it received, so
        // nothing is consumed for children.
        assertSame(insets, new BottomSheetInsetsListener(sheet, new InitialPadding(10, 20, 16))
                .onApplyWindowInsets(view, insets));
    }

    @Test
    public void insetsPadAndMarginTheSheet() {
        // With every one of these fields true, the listener is expected to pad and margin the view
        // and to update the behaviour from the insets.
        behavior.o = behavior.p = behavior.q = behavior.s = behavior.t = behavior.u = sheet.h = true;
        applyInsets();

        // Left 11 is start 10 plus left bar 1, right 23 is end 20 plus right bar 3, and bottom 20
        // is 16 plus bottom bar 4. The top keeps the view's own 6.
        assertEquals(10 + 1, view.getPaddingLeft());
        assertEquals(6, view.getPaddingTop());
        assertEquals(20 + 3, view.getPaddingRight());
        assertEquals(16 + 4, view.getPaddingBottom());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(1, margins.leftMargin);
        assertEquals(2, margins.topMargin);
        assertEquals(3, margins.rightMargin);
        // The behaviour receives the top bar 2, the bottom bar 4 and the gesture inset 48, and G()
        // runs exactly once.
        assertEquals(2, behavior.w);
        assertEquals(4, behavior.v);
        assertEquals(48, behavior.m);
        assertEquals(1, behavior.relayouts);
    }

    @Test
    public void flagsOffKeepPaddingAndMarginsAndRtlSwapsSides() {
        // With the fields at their false defaults nothing changes: the view keeps 5, 7 and 8, gets
        // no margin, and G() never runs.
        applyInsets();
        assertEquals(5, view.getPaddingLeft());
        assertEquals(7, view.getPaddingRight());
        assertEquals(8, view.getPaddingBottom());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
        assertEquals(0, behavior.m);
        assertEquals(0, behavior.relayouts);

        // Views resolve to RTL only when the application declares RTL support; measuring then
        // resolves the requested direction.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.measure(0, 0);
        behavior.p = behavior.q = true;
        applyInsets();
        // In RTL the start side is on the right: left 21 is end 20 plus left bar 1, and right 13
        // is start 10 plus right bar 3.
        assertEquals(20 + 1, view.getPaddingLeft());
        assertEquals(10 + 3, view.getPaddingRight());
    }

    private static SlotInfo slot(boolean kindThree, boolean kindTwo, boolean kindZero) {
        SlotInfo info = new SlotInfo();
        info.kindThree = kindThree;
        info.kindTwo = kindTwo;
        info.kindZero = kindZero;
        info.rows = 4;
        info.columns = 5;
        return info;
    }

    @Test
    public void slotWithoutFlagsKeepsRowsAndColumns() {
        // With no flag set, the kind is 1 and the grid of 4 rows by 5 columns is kept.
        SlotState state = SlotState.fromState(slot(false, false, false));
        assertEquals(1, state.kind);
        assertEquals(4, state.rows);
        assertEquals(5, state.columns);
    }

    @Test
    public void slotFlagsAreCheckedThreeTwoZero() {
        // The flags are checked in the order three, two, zero, so the first set flag wins; kind 0
        // also zeroes the rows and columns.
        assertEquals(3, SlotState.fromState(slot(true, true, true)).kind);
        assertEquals(2, SlotState.fromState(slot(false, true, true)).kind);
        SlotState zero = SlotState.fromState(slot(false, false, true));
        assertEquals(0, zero.kind);
        assertEquals(0, zero.rows + zero.columns);
    }

    @Test
    public void nullableFlagsStatesAreAllEqual() {
        NullableFlagsState other = new NullableFlagsState();
        // Any two instances compare equal with equal hashes, while an unrelated object does not.
        assertEquals(NullableFlagsState.INSTANCE, other);
        assertEquals(NullableFlagsState.INSTANCE.hashCode(), other.hashCode());
        assertNotEquals(NullableFlagsState.INSTANCE, new Object());
    }
}
