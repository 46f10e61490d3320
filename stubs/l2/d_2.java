// Stand-in for the store's in-app update service, which is not rebuilt here: the options of an update flow.
package l2;

public class d_2 {
    final int type;

    private d_2(int type) {
        this.type = type;
    }

    public static d_2 d(int type) {
        return new d_2(type);
    }

    // Builds the options.
    public d_2 a() {
        return this;
    }
}
