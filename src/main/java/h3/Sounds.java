package h3;

import com.altarel.drumkit.R;

/**
 * Raw pad sounds, one a pad.
 */
public final class Sounds {
    public static final int pad_1 = R.raw.pad_1;
    public static final int pad_2 = R.raw.pad_2;
    public static final int pad_3 = R.raw.pad_3;
    public static final int pad_4 = R.raw.pad_4;
    public static final int pad_5 = R.raw.pad_5;
    public static final int pad_6 = R.raw.pad_6;
    public static final int pad_7 = R.raw.pad_7;
    public static final int pad_8 = R.raw.pad_8;
    public static final int pad_9 = R.raw.pad_9;
    public static final int pad_10 = R.raw.pad_10;
    public static final int pad_11 = R.raw.pad_11;
    public static final int pad_12 = R.raw.pad_12;
    public static final int pad_13 = R.raw.pad_13;
    public static final int pad_14 = R.raw.pad_14;
    public static final int pad_15 = R.raw.pad_15;
    public static final int pad_16 = R.raw.pad_16;
}
