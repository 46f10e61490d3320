package h3;

import com.altarel.drumkit.R;

/**
 * Styles of the drum screen.
 */
public final class Styles {
    public static final int dialog_theme = R.style.dialog_theme;
}
