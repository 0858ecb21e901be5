package app.state;

import java.util.Arrays;
import java.util.Objects;

import keys.ValueKey;

/**
 * 値をひとつも持たない状態。比較とハッシュには固定の値を使う。
 */
public final class NullableFlagsState implements ValueKey {
    /**
     * The class holds no per-instance state, so one shared instance is enough.
     */
    public static final NullableFlagsState INSTANCE = new NullableFlagsState();

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NullableFlagsState)) {
            return false;
        }
        // Past the type check, only Objects.equals on nulls decides the result, so it is the same
        // for every pair of instances.
        return Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null)
                && Objects.equals(null, null) && Objects.equals(null, null);
    }

    @Override
    public final int hashCode() {
        // The array is fixed, so every instance gets the same hash.
        Object[] values = new Object[9];
        Boolean off = Boolean.FALSE;
        values[0] = off;
        values[1] = off;
        values[2] = null;
        values[3] = off;
        values[4] = off;
        values[5] = null;
        values[6] = null;
        values[7] = null;
        values[8] = null;
        return Arrays.hashCode(values);
    }
}
