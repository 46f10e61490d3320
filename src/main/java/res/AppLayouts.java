/*
 * Aliases five generated layout ids. activityPlayback is the one PlaybackActivity passes to
 * setContentView.
 */
package res;

import com.altarel.drumkit.R;

/**
 * Layouts of the other screens.
 */
public final class AppLayouts {
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activitySettings = R.layout.activity_settings;
    public static final int activityPlayback = R.layout.activity_playback;
    public static final int item_recording = R.layout.item_recording;
    public static final int sheet_sort = R.layout.sheet_sort;
}
