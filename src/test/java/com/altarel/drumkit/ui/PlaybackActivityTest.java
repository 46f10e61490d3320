/*
 * Opens playback from the middle row of the recordings list and checks how it steps through the
 * list it was given. ListActivityTest is used as a plain object, so its setup runs by direct call.
 * Each seeded path is registered with ShadowMediaPlayer before the player sees it.
 */
package com.altarel.drumkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.altarel.drumkit.R;
import com.altarel.drumkit.ui.list.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Playback opened from the list's play button, stepping through the list it came from. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    @Test
    public void playsChosenRecordingPausesAndStepsToTheEnd() throws Exception {
        // @Before methods only run for tests in their own class, so makeRecordings is called here
        // by hand.
        ListActivityTest recordings = new ListActivityTest();
        recordings.makeRecordings();
        for (File file : new File[]{recordings.newest, recordings.middle, recordings.oldest}) {
            // Registers each path with a 200 ms duration and no preparation delay so the player
            // can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        ListActivity list = recordings.openList();
        ListActivityTest.row(list, 1).findViewById(R.id.btn_play).performClick();
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView name = playback.findViewById(R.id.playback_name);
        assertEquals(recordings.middle.getName(), name.getText().toString());
        // The chosen recording starts playing as soon as the activity is set up.
        assertTrue(playback.player.isPlaying());

        playback.findViewById(R.id.play_pause_button).performClick();
        assertFalse(playback.player.isPlaying());

        // The first next moves to the last file. The second press at the end neither wraps nor
        // stops, so the oldest file stays loaded and playing.
        for (int i = 0; i < 2; i++) {
            playback.findViewById(R.id.next_button).performClick();
            assertEquals(recordings.oldest.getName(), name.getText().toString());
            assertEquals(DataSource.toDataSource(recordings.oldest.getAbsolutePath()), shadowOf(playback.player).getDataSource());
            assertTrue(playback.player.isPlaying());
        }
        playback.findViewById(R.id.back_button).performClick();
        assertTrue(playback.isFinishing());
    }
}
