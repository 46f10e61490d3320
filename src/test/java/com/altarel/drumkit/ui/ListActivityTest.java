/*
 * Tests the recordings list under Robolectric. Each test starts the drum screen, copies a bundled
 * pad sound into the recorder's directory three times under different names and modification
 * times, then opens the list through the drum screen's list button. The helpers lay out the
 * RecyclerView at a fixed size so rows exist, read a row's title, and confirm the latest dialog.
 * PlaybackActivityTest builds an instance of this class and calls makeRecordings and openList by
 * hand, so the fields and helpers here are shared with it.
 */
package com.altarel.drumkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altarel.drumkit.R;
import com.altarel.drumkit.ad.App;
import com.altarel.drumkit.ui.list.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.export.IntPreference;

/** The recordings list: rows, search, sort, refresh, row actions, selection and waveforms. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * The drum screen started in makeRecordings; openList clicks its list button, so
     * makeRecordings must run first.
     */
    MainActivity main;
    /**
     * The seeded files, named for their order: newest, middle and oldest have modification times
     * of 3000000, 2000000 and 1000000 ms, so newest-first order puts them at rows 0, 1 and 2.
     */
    File newest;
    File middle;
    File oldest;

    /**
     * Starts the drum screen before App.recorder is used. The three files cover a timestamped WAV
     * name, a timestamped OGG name and a plain M4A name, which the list titles differently.
     */
    @Before
    public void makeRecordings() throws Exception {
        main = DrumScreenTest.startDrumScreen();
        File dir = App.recorder.getRecordingsDir();
        newest = recording(dir, "rec_2024-01-02_10-00-00.wav", 3000000L);
        middle = recording(dir, "rec_2024-01-01_09-00-00.ogg", 2000000L);
        oldest = recording(dir, "take1.m4a", 1000000L);
    }

    /**
     * Every seeded file holds the same real WAV data whatever its extension. Files.copy fails if
     * the target already exists, so each name may be used once per test.
     */
    static File recording(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        Files.copy(Paths.get("src/main/res/raw/pad_1.wav"), file.toPath());
        file.setLastModified(modified);
        return file;
    }

    /**
     * Builds ListActivity from the intent the drum screen started, and getNextStartedActivity
     * consumes that intent. Idling the main looper lets work posted during setup finish before
     * anything is checked.
     */
    ListActivity openList() {
        main.findViewById(R.id.list_button).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    static RecyclerView recycler(ListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Robolectric runs no layout pass on its own, so measuring and laying out at 480x1600 px
        // makes the adapter bind its rows. Each call lays out again, so rows reflect the latest
        // adapter data.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler;
    }

    static View row(ListActivity list, int position) {
        // Throws a NullPointerException if no holder is bound at that position, for example a row
        // beyond the 1600 px height.
        return recycler(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(ListActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.file_name)).getText().toString();
    }

    /**
     * Presses the positive button of whatever dialog appeared last, then idles the looper so the
     * confirmed delete or rename and the list update complete.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsNewestFirstAndSearchesSortsAndRefreshes() throws Exception {
        ListActivity list = openList();
        assertEquals(3, recycler(list).getAdapter().getItemCount());
        // A name of the form rec_ plus a timestamp is shown as a formatted date and time with the
        // upper-case extension in brackets. take1.m4a shows only its base name.
        assertEquals("Jan 02, 2024  10:00:00  [WAV]", name(list, 0));
        assertEquals("Jan 01, 2024  09:00:00  [OGG]", name(list, 1));
        assertEquals("take1", name(list, 2));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ad_container).getVisibility());

        EditText search = list.findViewById(R.id.search_input);
        // Search ignores case and matches the displayed title: "JAN 01" matches only the middle
        // row's title.
        search.setText("JAN 01");
        assertEquals(1, recycler(list).getAdapter().getItemCount());
        // The full file name is also searched, because "take1.m4a" does not appear in the title
        // "take1".
        search.setText("take1.m4a");
        assertEquals("take1", name(list, 0));
        // A query of only spaces filters nothing, so all three rows come back.
        search.setText("  ");
        assertEquals(3, recycler(list).getAdapter().getItemCount());

        list.findViewById(R.id.sort_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_name).performClick();
        // The 300 ms idle lets the dialog's dismissal, which is posted after the choice, run
        // before the dialog is checked.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The name sort orders the rows ascending, so the middle recording comes first and take1
        // last.
        assertEquals("Jan 01, 2024  09:00:00  [OGG]", name(list, 0));
        assertEquals("take1", name(list, 2));
        // The chosen mode is stored through IntPreference as 3. Reopening the dialog shows that
        // stored choice as checked.
        assertEquals(3, new IntPreference(list).getSortMode());
        list.findViewById(R.id.sort_button).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.sort_name)).isChecked());

        // This file is created after the list opened, so it appears only after a refresh.
        recording(App.recorder.getRecordingsDir(), "beat.wav", 4000000L);
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter.
        // Reflection fetches the listener and calls onRefresh directly instead of simulating a
        // swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh))).onRefresh();
        // The refreshed list keeps the name sort, so "beat" comes before the middle recording.
        assertEquals("beat  [WAV]", name(list, 0));
        assertEquals("Jan 01, 2024  09:00:00  [OGG]", name(list, 1));
    }

    @Test
    public void rowActionsPlayShareDeleteAndRename() {
        ListActivity list = openList();
        // Playing row 1 passes PlaybackActivity the chosen path, every path in displayed order and
        // index 1, so playback can step through the list.
        row(list, 1).findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(middle.getAbsolutePath(), play.getStringExtra("file_path"));
        assertEquals(Arrays.asList(newest.getAbsolutePath(), middle.getAbsolutePath(), oldest.getAbsolutePath()),
                play.getStringArrayListExtra("file_paths"));
        assertEquals(1, play.getIntExtra("current_index", -1));

        // Share starts a chooser wrapping the real intent. That intent carries a content URI under
        // the app's provider authority and a MIME type taken from the extension.
        row(list, 0).findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.altarel.drumkit.provider/recordings/" + newest.getName(), uri.toString());
        assertEquals("audio/wav", share.getType());

        // Deleting needs a confirmation. After it the file is gone and the adapter holds two rows.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertFalse(newest.exists());
        assertEquals(2, recycler(list).getAdapter().getItemCount());

        // After the delete, row 1 is take1. The three attempts rename it to an empty name, to its
        // own existing name, then to Groove. The toasts are reset each round, so a null latest
        // toast means the Groove rename showed none.
        String[] names = {"", "take1", "Groove"};
        String[] toasts = {"Name cannot be empty", "A file with that name already exists", null};
        for (int i = 0; i < names.length; i++) {
            ShadowToast.reset();
            row(list, 1).findViewById(R.id.btn_more).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The menu item with id 1 opens a rename dialog, whose EditText the next line finds.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
            EditText input = DrumScreenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
            // The field is prefilled with the base name. It reads "take1" in all three rounds, so
            // the failed attempts left the file unchanged.
            assertEquals("take1", input.getText().toString());
            input.setText(names[i]);
            confirm();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(oldest.exists());
        // The extension is kept across a rename: take1.m4a becomes Groove.m4a.
        assertTrue(new File(oldest.getParent(), "Groove.m4a").exists());
    }

    @Test
    public void selectionCountsTogglesDeletesAndDeleteAllEmptiesTheList() {
        ListActivity list = openList();
        // A long press enters selection mode with that row selected. While selecting, a plain
        // click toggles a row instead of playing it.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.selection_bar).getVisibility());
        assertEquals("1 selected", ((TextView) list.findViewById(R.id.selection_count_text)).getText().toString());
        row(list, 1).performClick();
        assertEquals("2 selected", ((TextView) list.findViewById(R.id.selection_count_text)).getText().toString());
        // Bulk delete removes both selected files after confirmation and hides the selection bar.
        list.findViewById(R.id.delete_selected_button).performClick();
        confirm();
        assertFalse(newest.exists() || middle.exists());
        assertEquals(View.GONE, list.findViewById(R.id.selection_bar).getVisibility());

        // Delete all empties the directory and switches the button to its disabled icon.
        list.findViewById(R.id.delete_all_button).performClick();
        confirm();
        assertEquals(0, App.recorder.getRecordingsDir().listFiles().length);
        assertEquals(R.drawable.ic_delete_all_disabled,
                shadowOf(((android.widget.ImageButton) list.findViewById(R.id.delete_all_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowWaveformShowsDecodedPeaksAsBars() throws Exception {
        // Decoded 16-bit PCM, little-endian: 100 ms at level 256, then 100 ms at level 1.
        ByteBuffer pcm = ByteBuffer.allocate(19200).order(ByteOrder.LITTLE_ENDIAN);
        // There are 9600 shorts, which is 200 ms of mono audio at 48000 Hz. The first 4800 samples
        // are at 256 and the rest at 1.
        for (int i = 0; i < 9600; i++) pcm.putShort((short) (i < 4800 ? 256 : 1));
        DataSource source = DataSource.toDataSource(newest.getAbsolutePath());
        // Robolectric's MediaExtractor returns this PCM as a mono 48000 Hz AAC track for newest's
        // path, and the metadata retriever reports a duration of 200 ms.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1), pcm.array());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200");
        ListActivity list = openList();
        WaveformView waveform = row(list, 0).findViewById(R.id.file_waveform);
        // The 200 ms duration is shown as 0:00, so durations are shown in whole seconds rounded
        // down.
        assertEquals("0:00", ((TextView) row(list, 0).findViewById(R.id.file_duration)).getText().toString());
        int w = waveform.getWidth();
        int h = waveform.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The waveform arrives asynchronously. The loop polls up to 500 times, sleeping 10 ms and
        // idling the looper each time, and redraws until the pixel near the left edge at mid
        // height is painted.
        for (int i = 0; i < 500 && bitmap.getPixel(w / 200, h / 2) == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            waveform.draw(new Canvas(bitmap));
        }
        // The loud first half draws tall bars, the quiet second half short ones.
        assertNotEquals(0, bitmap.getPixel(w / 200, h / 5));
        // Bars are centred vertically: near the right edge only mid height is painted, while at
        // h/5 the quiet bar leaves the pixel empty.
        assertNotEquals(0, bitmap.getPixel(w - w / 200, h / 2));
        assertEquals(0, bitmap.getPixel(w - w / 200, h / 5));

        // Two values give two bars in their slots: the first full height, the second a quarter.
        waveform.setWaveformData(new float[]{1f, 0.25f});
        // Each value gets an equal slot, here half the width. A bar narrower than its slot is
        // centred in it, so the first bar reaches y=1 at w/4 but leaves w/40 empty. A
        // quarter-height bar spans about 3h/8 to 5h/8; with h=100 that is about 37.5 to 62.5, so
        // y=50 is painted and y=25 is not.
        bitmap.eraseColor(0);
        waveform.draw(new Canvas(bitmap));
        assertNotEquals(0, bitmap.getPixel(w / 4, 1));
        assertEquals(0, bitmap.getPixel(w / 40, h / 2));
        assertNotEquals(0, bitmap.getPixel(w * 3 / 4, h / 2));
        assertEquals(0, bitmap.getPixel(w * 3 / 4, h / 4));
    }
}
