// Stand-in for an obfuscated internal class of the Google Mobile Ads SDK, which is not served:
// the base class that the specs in app.spec extend.
package com.google.android.gms.internal.ads;

public class ov0 {
}
