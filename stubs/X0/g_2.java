// Stand-in for the ads SDK, which is not rebuilt here: a banner size.
package X0;

import android.content.Context;

public class g_2 {
    final int widthDp;

    private g_2(int widthDp) {
        this.widthDp = widthDp;
    }

    // An adaptive banner as wide as widthDp.
    public static g_2 a(Context context, int widthDp) {
        return new g_2(widthDp);
    }
}
