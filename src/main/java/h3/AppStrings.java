package h3;

import com.altarel.drumkit.R;

/**
 * Strings of the drum screen.
 */
public final class AppStrings {
    public static final int saving_recording = R.string.saving_recording;
    public static final int dialog_cancel = R.string.cancel;
    public static final int more_apps = R.string.more_apps;
    public static final int exit_app = R.string.exit_app;
    public static final int update_downloaded = R.string.update_downloaded;
    public static final int update_restart = R.string.update_restart;
    public static final int recording_saved = R.string.recording_saved;
}
