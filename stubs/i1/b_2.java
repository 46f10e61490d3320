// Stand-in for the ads SDK, which is not rebuilt here: the interstitial's load callback.
package i1;

import X0.k_2;

public abstract class b_2 {
    // The load failed.
    public void a(k_2 loadAdError) {
    }

    // The interstitial (an i1.a_2) was loaded.
    public void b(Object ad) {
    }
}
