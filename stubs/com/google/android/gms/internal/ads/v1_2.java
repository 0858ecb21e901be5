// Stand-in for an obfuscated internal class of the Google Mobile Ads SDK, which is not served:
// only the members that app.insets.BottomSheetInsetsListener reads.
package com.google.android.gms.internal.ads;

public class v1_2 {
    /** The bottom sheet's behaviour. */
    public Object i;
    /** Whether the mandatory system gesture insets are applied. */
    public boolean h;
}
