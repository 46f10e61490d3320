package res;

import com.altarel.drumkit.R;

/**
 * Colours of the other screens.
 */
public final class AppColors {
    public static final int colorAccent = R.color.colorAccent;
}
