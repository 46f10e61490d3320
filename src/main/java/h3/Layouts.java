package h3;

import com.altarel.drumkit.R;

/**
 * Layouts of the drum screen.
 */
public final class Layouts {
    public static final int activity_main = R.layout.activity_main;
    public static final int dialog_exit = R.layout.dialog_exit;
}
