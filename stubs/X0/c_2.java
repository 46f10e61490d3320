// Stand-in for the ads SDK, which is not rebuilt here: the banner's listener.
package X0;

public abstract class c_2 {
    // The load failed.
    public void e(k_2 loadAdError) {
    }

    // An ad was loaded.
    public void i() {
    }
}
