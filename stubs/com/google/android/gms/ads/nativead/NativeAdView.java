// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context c) { super(c); }
    public void setHeadlineView(View v) {}
    public void setBodyView(View v) {}
    public void setMediaView(MediaView v) {}
    public void setCallToActionView(View v) {}
    public void setNativeAd(NativeAd ad) {}
}
