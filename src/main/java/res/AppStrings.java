/*
 * Aliases of generated string ids. Two pairs point at the same resource: bannerAdUnitId and
 * banner_ad_unit_id, and rename_confirm and rename.
 */
package res;

import com.altarel.drumkit.R;

/**
 * Strings of the other screens.
 */
public final class AppStrings {
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;
    /**
     * These four are the titles and buttons of ExportDialog's format picker and delete
     * confirmation.
     */
    public static final int exportFormatTitle = R.string.export_format_title;
    public static final int delete_recording_title = R.string.delete_recording_title;
    public static final int delete = R.string.delete;
    public static final int cancel = R.string.cancel;
    public static final int rename = R.string.rename;
    public static final int rename_title = R.string.rename_title;
    public static final int rename_confirm = R.string.rename;
    public static final int delete_all_title = R.string.delete_all_title;
    public static final int delete_warning = R.string.delete_warning;
}
