// Stand-in for the store's in-app update service, which is not rebuilt here: the update info. It always says that no
// update is available.
package l2;

public class a_2 {
    // Availability: 1, no update available.
    public int d() {
        return 1;
    }

    // Whether an update of this type is allowed.
    public boolean b(int type) {
        return false;
    }

    // Install status: 0, unknown.
    public int a() {
        return 0;
    }
}
