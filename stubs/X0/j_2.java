// Stand-in for the ads SDK, which is not rebuilt here: the full-screen ad's callback.
package X0;

public abstract class j_2 {
    // The ad was dismissed.
    public void b() {
    }

    // The ad failed to show.
    public void c(a_2 adError) {
    }
}
