/* Stand-in for the Audience Network SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
