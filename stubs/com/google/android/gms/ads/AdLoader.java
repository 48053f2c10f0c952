// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private AdLoader() {}
    /** Nothing is served, so no native ad ever reaches the listener. */
    public void loadAd(AdRequest r) {}

    public static class Builder {
        public Builder(Context c, String unit) {}
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { return this; }
        public AdLoader build() { return new AdLoader(); }
    }
}
