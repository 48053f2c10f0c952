// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot; it stays empty, as no ad is served. */
public class AdView extends FrameLayout {
    public AdView(Context c) { super(c); }
    public void setAdSize(AdSize s) {}
    public void setAdUnitId(String u) {}
    public void loadAd(AdRequest r) {}
}
