// Stand-in for the ads SDK, which is not rebuilt here: the interstitial. A load answers on the main
// looper with a placeholder ad; showing it counts as seen and dismissed at once.
package i1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import X0.f_2;
import X0.j_2;

public class a_2 {
    private j_2 callback;

    public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void c(j_2 callback) {
        this.callback = callback;
    }

    // Shows the ad.
    public void e(Activity activity) {
        if (callback != null) callback.b();
    }
}
