/*
 * Drives recording from the drum screen and checks what gets saved. press sends a lone ACTION_DOWN
 * to a pad, and stopAndWait taps record and polls the looper until the record button is visible
 * again. samples skips a 44-byte WAV header and reads the rest as 16-bit little-endian values, so
 * saved output can be compared with the bundled pad sounds. The tests cover the timer, WAV mixing
 * at hit times, stopping with no hits, and M4A as the default format.
 */
package com.altarel.drumkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarel.drumkit.R;
import com.altarel.drumkit.ad.App;
import com.altarel.drumkit.ui.list.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Recording on the drum screen, and saving what was played. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    static void press(MainActivity activity, int padId) {
        // The event has down time, event time and position all 0. No ACTION_UP follows, so a pad
        // must react on the down alone.
        activity.findViewById(padId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    // Taps record to stop and waits on the main looper until the recorder has answered.
    static void stopAndWait(MainActivity activity) throws InterruptedException {
        View record = activity.findViewById(R.id.record_button);
        record.performClick();
        // The loop polls for at most 1000 rounds of 10 ms, about 10 s, idling the looper each
        // round until the button is visible; the assertion after it fails if it never is.
        for (int i = 0; i < 1000 && record.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, record.getVisibility());
    }

    static short[] samples(byte[] wav) {
        // Assumes a plain 44-byte header. Integer division drops an odd trailing byte.
        short[] out = new short[(wav.length - 44) / 2];
        ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    static short[] rawSamples(String name) throws Exception {
        return samples(Files.readAllBytes(Paths.get("src/main/res/raw", name + ".wav")));
    }

    @Test
    public void recordButtonStartsTimerAndLogsHitsUntilTappedAgain() {
        MainActivity activity = DrumScreenTest.startDrumScreen();
        ImageButton record = activity.findViewById(R.id.record_button);
        TextView timer = activity.findViewById(R.id.record_timer);
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.recorder.isRecording());
        assertEquals(R.drawable.ic_recording, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("0:00", timer.getText().toString());
        // Idling 65 seconds of looper time moves the timer to 1:05, so it shows minutes and
        // seconds.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("1:05", timer.getText().toString());

        record.performClick();
        assertFalse(activity.recorder.isRecording());
        // Stopping shows a dialog at once. The no-hits test shows it closed again once the
        // recorder has answered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void stopMixesHitsAtTheirTimesIntoWavAndOffersTheList() throws Exception {
        MainActivity activity = DrumScreenTest.startDrumScreen();
        // Forces WAV export so the file can be compared sample by sample.
        activity.getSharedPreferences("drum_settings", Context.MODE_PRIVATE).edit().putString("export_format", "wav").commit();
        // Robolectric's clock also moves with the blinking record button, so the hit times are read.
        long start = SystemClock.uptimeMillis();
        activity.findViewById(R.id.record_button).performClick();
        press(activity, R.id.pad_1);
        // Elapsed milliseconds times 48 gives a sample offset at 48000 Hz. For example, 5 ms
        // elapsed gives offset 240.
        int firstOffset = (int) (SystemClock.uptimeMillis() - start) * 48;
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        press(activity, R.id.pad_2);
        int secondOffset = (int) (SystemClock.uptimeMillis() - start) * 48;
        stopAndWait(activity);

        File[] files = App.recorder.getRecordingsDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("rec_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.wav"));
        short[] first = rawSamples("pad_1");
        short[] second = rawSamples("pad_2");
        short[] mixed = samples(Files.readAllBytes(files[0].toPath()));
        assertTrue(secondOffset >= firstOffset + 4800); // at least 100 ms later, at 48000 Hz
        // The file ends exactly where the second pad's sample ends, so nothing trails after the
        // last hit.
        assertEquals(secondOffset + second.length, mixed.length);
        for (int i = 0; i < mixed.length; i++) {
            // Each expected sample is the sum of the pad samples that cover it, clamped to the
            // 16-bit range. For example, 30000 + 10000 is clamped to 32767.
            int sum = (i >= firstOffset && i < firstOffset + first.length ? first[i - firstOffset] : 0)
                    + (i >= secondOffset ? second[i - secondOffset] : 0);
            assertEquals(Math.max(-32768, Math.min(32767, sum)), mixed[i]);
        }

        // The snackbar's action after a save opens the recordings list.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopWithNoHitsSaysNothingRecordedAndWritesNoFile() throws Exception {
        MainActivity activity = DrumScreenTest.startDrumScreen();
        activity.findViewById(R.id.record_button).performClick();
        stopAndWait(activity);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(text.getText().toString().startsWith("Nothing recorded"));
        assertEquals(0, App.recorder.getRecordingsDir().listFiles().length);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void m4aIsTheDefaultFormatAndEndsInAFile() throws Exception {
        MainActivity activity = DrumScreenTest.startDrumScreen();
        activity.findViewById(R.id.record_button).performClick();
        press(activity, R.id.pad_3);
        stopAndWait(activity);
        File[] files = App.recorder.getRecordingsDir().listFiles();
        assertEquals(1, files.length);
        // With no format stored the recording is saved as a non-empty .m4a file.
        assertTrue(files[0].getName().endsWith(".m4a") && files[0].length() > 0);
    }
}
