package app.spec;

import com.google.android.gms.internal.ads.ov0;

public final class BoolIntIntSpecG extends ov0 {
    /**
     * The flag and both ints are discarded, and the superclass constructor runs without arguments.
     */
    public BoolIntIntSpecG(boolean flag, int first, int second) {
        // The arguments are not used.
    }
}
