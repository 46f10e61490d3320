// Stand-in for the ads SDK, which is not rebuilt here: a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    // An adaptive banner as wide as widthDp.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
