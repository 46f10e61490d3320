package h3;

import com.altarel.drumkit.R;

/**
 * Animations of the drum screen.
 */
public final class Anims {
    public static final int record_blink = R.anim.record_blink;
}
