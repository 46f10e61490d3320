package h3;

import com.altarel.drumkit.R;

/**
 * Colours of the drum screen.
 */
public final class Colors {
    public static final int snackbar_action = R.color.snackbar_action;
}
