/* Stand-in for the Audience Network SDK, which is not served here: only the members that the app
 * calls, with no network and no ads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty banner view. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) { super(context); }

    public AdViewLoadConfigBuilder buildLoadAdConfig() { return new AdViewLoadConfigBuilder(); }

    public void loadAd(AdViewLoadConfig config) { }

    public void destroy() { }

    public interface AdViewLoadConfig { }

    public static class AdViewLoadConfigBuilder {
        public AdViewLoadConfigBuilder withAdListener(AdListener listener) { return this; }

        public AdViewLoadConfig build() { return new AdViewLoadConfig() { }; }
    }
}
