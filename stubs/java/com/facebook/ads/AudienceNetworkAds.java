/* Stand-in for the Audience Network SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) { }
}
