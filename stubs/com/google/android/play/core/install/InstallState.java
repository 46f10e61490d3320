// Stand-in for the store's in-app update service, which is not rebuilt here: an install state.
package com.google.android.play.core.install;

public class InstallState {
    private final int status;

    public InstallState(int status) {
        this.status = status;
    }

    // Install status, 11 when downloaded.
    public int c() {
        return status;
    }
}
