package h3;

import com.altarel.drumkit.R;

/**
 * View ids of the drum screen and its exit dialog.
 */
public final class Ids {
    public static final int pad_1 = R.id.pad_1;
    public static final int pad_2 = R.id.pad_2;
    public static final int pad_3 = R.id.pad_3;
    public static final int pad_4 = R.id.pad_4;
    public static final int pad_5 = R.id.pad_5;
    public static final int pad_6 = R.id.pad_6;
    public static final int pad_7 = R.id.pad_7;
    public static final int pad_8 = R.id.pad_8;
    public static final int pad_9 = R.id.pad_9;
    public static final int pad_10 = R.id.pad_10;
    public static final int pad_11 = R.id.pad_11;
    public static final int pad_12 = R.id.pad_12;
    public static final int pad_13 = R.id.pad_13;
    public static final int pad_14 = R.id.pad_14;
    public static final int pad_15 = R.id.pad_15;
    public static final int pad_16 = R.id.pad_16;
    public static final int record_button = R.id.record_button;
    public static final int record_progress = R.id.record_progress;
    public static final int record_timer = R.id.record_timer;
    public static final int settings_button = R.id.settings_button;
    public static final int exit_button = R.id.exit_button;
    public static final int list_button = R.id.list_button;
    public static final int ad_shimmer = R.id.ad_shimmer;
    public static final int ad_view = R.id.ad_view;
    public static final int rate_animation = R.id.rate_animation;
}
