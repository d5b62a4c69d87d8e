/* Stand-in for the Google Mobile Ads SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) { }
}
