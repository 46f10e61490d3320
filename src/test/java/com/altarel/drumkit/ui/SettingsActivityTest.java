/*
 * Opens the settings screen from the drum screen's settings button and checks its controls. The
 * screen is built from the intent the button started, and the looper is idled so posted work such
 * as the banner load runs. The tests check that the format picker stores "wav" and the next
 * recording uses it. They check that the upgrade button offers to delete only the newest
 * recording, and that volume, outbound links, share, banner, version text and back behave.
 */
package com.altarel.drumkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarel.drumkit.R;
import com.altarel.drumkit.ad.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The settings screen: format picker, upgrade button, volume, links, banner and close. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Starts a fresh drum screen for tests that do not need it afterwards.
     */
    static SettingsActivity openSettings() {
        return openSettings(DrumScreenTest.startDrumScreen());
    }

    static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The banner's loadAd posts its work to the main looper, so idling here lets the ad view
        // fill in before the tests look at it.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void formatPickerStoresWavForTheNextRecordingAndRelabelsTheRow() throws Exception {
        MainActivity main = DrumScreenTest.startDrumScreen();
        SettingsActivity settings = openSettings(main);
        TextView label = settings.findViewById(R.id.export_format_label);
        assertEquals("Export format: M4A", label.getText().toString());
        settings.findViewById(R.id.export_format_row).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // M4A is item 0 and checked when nothing is stored. Clicking item 1 stores "wav", closes
        // the picker and updates the label.
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        picker.getListView().performItemClick(null, 1, 1);
        assertFalse(picker.isShowing());
        assertEquals("wav", settings.getSharedPreferences("drum_settings", Context.MODE_PRIVATE).getString("export_format", null));
        assertEquals("Export format: WAV", label.getText().toString());

        // A recording made next on the same drum screen is saved as .wav, so the stored choice
        // takes effect without a restart.
        main.findViewById(R.id.record_button).performClick();
        RecordingTest.press(main, R.id.pad_1);
        RecordingTest.stopAndWait(main);
        assertTrue(App.recorder.getRecordingsDir().listFiles()[0].getName().endsWith(".wav"));
    }

    @Test
    public void upgradeButtonAsksToDeleteTheNewestRecordingOnly() throws Exception {
        SettingsActivity settings = openSettings();
        // Clearing the dialog record means a null latest dialog proves the click with an empty
        // directory opened nothing.
        ShadowDialog.reset();
        settings.findViewById(R.id.upgrade_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        File older = new File(App.recorder.getRecordingsDir(), "rec_2024-01-01_10-00-00.wav");
        File newer = new File(App.recorder.getRecordingsDir(), "rec_2024-01-02_10-00-00.wav");
        // Empty files are enough. The newest is picked by modification time, and the dialog's
        // message is its file name.
        assertTrue(older.createNewFile() && newer.createNewFile());
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        settings.findViewById(R.id.upgrade_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(newer.getName(), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }

    @Test
    public void volumeLinksBannerAndBackThroughTheInterstitial() {
        SettingsActivity settings = openSettings();
        ((SeekBar) settings.findViewById(R.id.volume_seek_bar)).setProgress(6);
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        // Progress 6 sets the music stream to 6. The label reads 40 %, which is 6 of Robolectric's
        // default maximum of 15.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume: 40 %", ((TextView) settings.findViewById(R.id.volume_text)).getText().toString());

        // The rate, privacy, share and developer rows each start an activity whose data or extra
        // text is checked. Share goes through a chooser with the store link as EXTRA_TEXT.
        settings.findViewById(R.id.rate_row).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.altarel.drumkit",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.privacy_policy_row).performClick();
        assertEquals("https://privacy-policy.example/drum-kit.html", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.share_row).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.altarel.drumkit",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.developer_apps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=exampledeveloper",
                shadowOf(settings).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.ad_container).getVisibility());
        // Once the banner has loaded, the ad container holds exactly one child and the shimmer
        // placeholder is hidden.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(View.GONE, settings.findViewById(R.id.shimmer_layout).getVisibility());
        assertEquals("Version 1.0.20", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());
        // Back finishes the activity.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
