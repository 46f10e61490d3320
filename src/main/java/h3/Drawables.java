package h3;

import com.altarel.drumkit.R;

/**
 * Drawables of the drum screen.
 */
public final class Drawables {
    public static final int ic_record = R.drawable.ic_record;
    public static final int ic_recording = R.drawable.ic_recording;
    public static final int pad_bg = R.drawable.pad_bg;
    public static final int pad_bg_pressed = R.drawable.pad_bg_pressed;
    public static final int pad_bg_alt = R.drawable.pad_bg_alt;
    public static final int pad_bg_alt_pressed = R.drawable.pad_bg_alt_pressed;
    public static final int pad_10_bg = R.drawable.pad_10_bg;
    public static final int pad_10_bg_pressed = R.drawable.pad_10_bg_pressed;
    public static final int pad_11_bg = R.drawable.pad_11_bg;
    public static final int pad_11_bg_pressed = R.drawable.pad_11_bg_pressed;
    public static final int pad_14_bg = R.drawable.pad_14_bg;
    public static final int pad_14_bg_pressed = R.drawable.pad_14_bg_pressed;
    public static final int pad_15_bg = R.drawable.pad_15_bg;
    public static final int pad_15_bg_pressed = R.drawable.pad_15_bg_pressed;
    public static final int pad_16_bg = R.drawable.pad_16_bg;
    public static final int pad_16_bg_pressed = R.drawable.pad_16_bg_pressed;
}
