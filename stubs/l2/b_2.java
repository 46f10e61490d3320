// Stand-in for the store's in-app update service, which is not rebuilt here: the update
// manager. With no update available, no flow starts and no install state changes.
package l2;

import android.app.Activity;

public class b_2 {
    // Registers an install-state listener: no install state ever changes, so it is never called.
    public void e(n2.b_2 listener) {
    }

    // Unregisters it.
    public void b(n2.b_2 listener) {
    }

    // The update info.
    public e_2<a_2> c() {
        return new e_2<>(new a_2());
    }

    // Starts an update flow: none is available, so none starts.
    public boolean d(a_2 info, Activity activity, d_2 options) {
        return false;
    }

    // Completes a downloaded update: there is none.
    public void a() {
    }
}
