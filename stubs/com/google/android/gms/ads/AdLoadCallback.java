// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {}
    public void onAdFailedToLoad(LoadAdError e) {}

    /** Ends a load as the SDK does, on the main thread: here always without an ad. */
    public static void noFill(AdLoadCallback<?> cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onAdFailedToLoad(LoadAdError.NO_FILL));
    }
}
