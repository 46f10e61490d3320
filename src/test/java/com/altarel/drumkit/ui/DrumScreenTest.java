/*
 * Runs the launch screens under Robolectric on a simulated main looper. startDrumScreen builds
 * MainActivity and drains the posted work. Each test then checks views, the shadow SoundPool,
 * dialogs and started intents. Time-based behaviour is checked by advancing the looper clock in
 * fixed steps, so delays are pinned to exact windows. find walks the view tree to reach a view by
 * class.
 */
package com.altarel.drumkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altarel.drumkit.R;
import com.altarel.drumkit.util.AudioLevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** The launcher, the pads, the exit dialog, the banner, the update check and the level strip. */
@RunWith(RobolectricTestRunner.class)
public class DrumScreenTest {

    static MainActivity startDrumScreen() {
        // setup takes the activity through create, start and resume until it is visible. The idle
        // then runs the tasks due at the current clock time.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherShowsSplashThenOpensDrumScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The manifest's first launcher match must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The handover must come after 900 ms and by 1000 ms in total. Nothing has started at 900,
        // while at 1000 MainActivity has started and the splash is finishing.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void padPlaysItsOwnSoundAndShowsPressedBackgroundFor100ms() {
        MainActivity activity = startDrumScreen();
        // Each row holds the pad view, its expected raw sound, and its normal and pressed
        // backgrounds. The first and last pads cover both the shared and a pad-specific pair of
        // drawables.
        int[][] pads = {{R.id.pad_1, R.raw.pad_1, R.drawable.pad_bg, R.drawable.pad_bg_pressed},
                {R.id.pad_16, R.raw.pad_16, R.drawable.pad_16_bg, R.drawable.pad_16_bg_pressed}};
        for (int[] pad : pads) {
            Button button = activity.findViewById(pad[0]);
            assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(pad[1]));
            // ACTION_DOWN alone must trigger the sound and the pressed background; no ACTION_UP is
            // sent.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(pad[1]));
            assertEquals(pad[3], shadowOf(button.getBackground()).getCreatedFromResId());
            // Once the clock moves on 100 ms, the normal background must be back.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(pad[2], shadowOf(button.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void exitDialogRatesOpensPublisherExitsHomeAndCancels() {
        MainActivity activity = startDrumScreen();
        // Back opens the exit dialog, and its rate view must start an intent to the app's store
        // page.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate_animation).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.altarel.drumkit",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Expected results per button, in order: neutral opens a search URL, positive goes home,
        // and negative starts nothing. The dialog must close in every case.
        String[] expected = {"https://play.google.com/store/search?q=pub%3Aexamplepublisher&c=apps", "home", null};
        int[] buttons = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened again for each button, so each check acts on a fresh dialog.
            activity.findViewById(R.id.exit_button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A started intent reduces to "home" when it has the HOME category, and otherwise to
            // its data string. No intent gives null.
            assertEquals(expected[i], started == null ? null
                    : started.hasCategory(Intent.CATEGORY_HOME) ? "home" : started.getDataString());
        }
    }

    @Test
    public void bannerReplacesShimmerAndUpdateCheckShowsNoSnackbar() {
        MainActivity activity = startDrumScreen();
        ViewGroup adView = activity.findViewById(R.id.ad_view);
        // The banner must be visible with one child, the shimmer placeholder must be invisible,
        // and no snackbar text may exist anywhere, meaning the update check showed nothing.
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_shimmer).getVisibility());
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelStripIsLaidOutAndDrawsItsBackground() {
        MainActivity activity = startDrumScreen();
        AudioLevelView strip = find(activity.getWindow().getDecorView(), AudioLevelView.class);
        assertTrue(strip.getWidth() > 0 && strip.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        // A pixel 3 px right of centre, 2 px above the bottom, must not be fully transparent (ARGB
        // 0).
        assertNotEquals(0, bitmap.getPixel(strip.getWidth() / 2 + 3, strip.getHeight() - 2));
    }

    /**
     * A depth-first, parent-before-children search that returns the first view of the type, or
     * null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
