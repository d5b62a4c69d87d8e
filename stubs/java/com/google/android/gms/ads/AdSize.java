/* Stand-in for the Google Mobile Ads SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
