// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Completes at once (on the main thread): there is nothing to start. */
    public static void initialize(Context c, OnInitializationCompleteListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onInitializationComplete(new InitializationStatus() {}));
    }
}
