/*
 * Gives short names to generated view ids, in both camelCase and snake_case as the callers use
 * them. Each constant equals its R.id value, so these names and R.id can be mixed. backButton
 * serves more than one screen: PlaybackActivity finds it here, and ActivityListBinding finds the
 * same back_button through R.id.
 */
package res;

import com.altarel.drumkit.R;

/**
 * View ids of the other screens.
 */
public final class AppIds {
    public static final int backButton = R.id.back_button;
    public static final int versionText = R.id.version_text;
    public static final int volumeSeekBar = R.id.volume_seek_bar;
    public static final int volumeText = R.id.volume_text;
    public static final int shimmerLayout = R.id.shimmer_layout;
    public static final int adContainer = R.id.ad_container;
    /**
     * The row and label for the export format that ExportDialog's picker stores.
     */
    public static final int exportFormatRow = R.id.export_format_row;
    public static final int exportFormatLabel = R.id.export_format_label;
    public static final int emptyRowFirst = R.id.empty_row_first;
    public static final int emptyRowSecond = R.id.empty_row_second;
    public static final int rateRow = R.id.rate_row;
    public static final int privacyPolicyRow = R.id.privacy_policy_row;
    public static final int moreAppsRow = R.id.more_apps_row;
    public static final int shareRow = R.id.share_row;
    public static final int upgradeButton = R.id.upgrade_button;
    public static final int soundhubAppFirst = R.id.soundhub_app_first;
    public static final int soundhubAppSecond = R.id.soundhub_app_second;
    public static final int videoEditorAppFirst = R.id.video_editor_app_first;
    public static final int videoEditorAppSecond = R.id.video_editor_app_second;
    public static final int developerApps = R.id.developer_apps;
    /**
     * The views of a single recording row: checkbox, name, duration, size, waveform, and play,
     * share, delete and more buttons.
     */
    public static final int file_checkbox = R.id.file_checkbox;
    public static final int file_name = R.id.file_name;
    public static final int file_duration = R.id.file_duration;
    public static final int file_size = R.id.file_size;
    public static final int file_waveform = R.id.file_waveform;
    public static final int btn_play = R.id.btn_play;
    public static final int btn_share = R.id.btn_share;
    public static final int btn_delete = R.id.btn_delete;
    public static final int btn_more = R.id.btn_more;
    /**
     * The sort choices and their apply button. IntPreference stores the chosen mode as 0 newest, 1
     * oldest or 3 name.
     */
    public static final int sort_newest = R.id.sort_newest;
    public static final int sort_oldest = R.id.sort_oldest;
    public static final int sort_name = R.id.sort_name;
    public static final int btn_apply = R.id.btn_apply;
    /**
     * The four ids PlaybackActivity looks up, besides backButton.
     */
    public static final int playbackName = R.id.playback_name;
    public static final int playPauseButton = R.id.play_pause_button;
    public static final int previousButton = R.id.previous_button;
    public static final int nextButton = R.id.next_button;
}
