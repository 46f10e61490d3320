// Stand-in for the store's in-app update service, which is not rebuilt here: the install-state listener.
package n2;

import com.google.android.play.core.install.InstallState;

public interface b_2 {
    void a(InstallState state);
}
