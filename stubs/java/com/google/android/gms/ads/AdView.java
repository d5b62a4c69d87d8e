/* Stand-in for the Google Mobile Ads SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty banner view. */
public class AdView extends View {
    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) { }

    public void pause() { }

    public void resume() { }
}
