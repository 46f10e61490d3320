/*
 * Aliases the delete-all icon in its normal and its disabled look.
 */
package res;

import com.altarel.drumkit.R;

/**
 * Drawables of the other screens.
 */
public final class AppDrawables {
    public static final int ic_delete_all = R.drawable.ic_delete_all;
    public static final int ic_delete_all_disabled = R.drawable.ic_delete_all_disabled;
}
