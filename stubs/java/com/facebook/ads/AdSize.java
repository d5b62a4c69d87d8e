/* Stand-in for the Audience Network SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
