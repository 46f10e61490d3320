// Stand-in for the store's in-app update service, which is not rebuilt here: its factory.
package l2;

import android.content.Context;

public class c_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }
}
