// Stand-in for the ads SDK, which is not rebuilt here: the banner view that layouts name.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import X0.i_2;

public class AdView extends i_2 {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
