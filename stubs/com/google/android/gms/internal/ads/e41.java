// Stand-in for an obfuscated internal class of the Google Mobile Ads SDK, which is not served:
// only q, which app.state.NullableFlagsState calls.
package com.google.android.gms.internal.ads;

public final class e41 {
    private e41() {
    }

    /** Whether a and b are equal, two nulls included. */
    public static boolean q(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
