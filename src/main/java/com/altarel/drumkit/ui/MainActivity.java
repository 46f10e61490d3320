/*
 * Drives a 16-pad drum screen: each pad button gets a touch listener that plays a SoundPool sample
 * and reports the hit to a shared DrumRecorder. The record button toggles recording, runs a
 * main-thread timer and, on stop, shows a non-cancelable saving dialog until the recorder's
 * onExported callback restores the idle UI. onResume rebuilds either the recording or the idle UI
 * from recorder.isRecording(), so the screen follows the recorder rather than its own flags. A
 * banner ad replaces a shimmer placeholder once it loads. The back key opens an exit dialog, and a
 * flexible Play update flow ends in a restart snackbar once the download finishes.
 */
package com.altarel.drumkit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.altarel.drumkit.ad.App;
import com.altarel.drumkit.ui.list.ListActivity;

import com.altarel.drumkit.R;

import base.BaseActivity;

import java.util.Locale;

import app.export.DrumRecorder;

public class MainActivity extends BaseActivity{
    /**
     * Package-visible so PadTouchListener can play through it on every press; released in
     * onDestroy.
     */
    SoundPool soundPool;  // var for load and playing sound
    /**
     * Also package-visible: PadTouchListener sends every pad press to recordHit. onCreate
     * publishes the same instance as App.recorder.
     */
    DrumRecorder recorder;

    //Recording UI
    ImageButton recordButton;
    /**
     * Hidden in onExported and in both branches of onResume; the saving spinner is a separate
     * ProgressBar that toggleRecording builds inside a dialog.
     */
    ProgressBar progressBar;
    ImageButton settingsButton;
    ImageButton exitButton;
    ImageButton listButton;
    TextView timerText;
    /**
     * A new dialog is created on each stop of recording; onExported dismisses it only if it is
     * still showing and the activity is still alive.
     */
    private AlertDialog progressDialog;

    //In-Apps
    private AppUpdateManager appUpdateManager;
    /**
     * Kept in a field so onStop can unregister the same instance and onResume can register it
     * again.
     */
    private InstallStateUpdatedListener installStateListener;


    /**
     * The same object as this; used as the Context for soundPool.load.
     */
    final Context context = this;
    String padLabels = "ABCDEFGHIJKLMNOP";
    private AdView adView;

    // Handler & runnable to update timer while recording
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock start, set only in toggleRecording. onResume does not reset it, so after
     * returning to the screen the timer continues from the original start.
     */
    private long recordStartTime = 0L;
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 125000 ms elapsed gives 125 s, so mins 2 and secs 5, shown as "2:05".
            long elapsed = (System.currentTimeMillis() - recordStartTime) / 1000L; // seconds
            int mins = (int) (elapsed / 60);
            int secs = (int) (elapsed % 60);
            timerText.setText(String.format(Locale.US, "%d:%02d", mins, secs));
            // A 500 ms period keeps the shown second from lagging by up to a whole second. The
            // runnable reposts itself until removeCallbacks runs in toggleRecording, onExported,
            // onResume or onDestroy.
            uiHandler.postDelayed(this, 500); // update twice per second
        }
    };


    /**
     * This runs only from onCreate. The listener is registered here and again on every resume,
     * since onStop unregisters it on every stop.
     */
    private void setupInAppUpdates() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        installStateListener = state -> onInstallStateChanged(state);
        appUpdateManager.registerListener(installStateListener);
        // The info request is asynchronous; startUpdateFlow runs only when it succeeds.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::startUpdateFlow)
                .addOnFailureListener(MainActivity::onUpdateError);
    }

    private void startUpdateFlow(AppUpdateInfo info) {
        // Both conditions must hold; otherwise nothing is started and the installed version stays.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // A flexible update downloads while the app keeps running; its DOWNLOADED state then
            // reaches onInstallStateChanged through the registered listener.
            appUpdateManager.startUpdateFlow(
                    info, this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
        }
    }

    private static void onUpdateError(Exception e) {
        // Failures are ignored.
    }

    /**
     * DOWNLOADED is also what onUpdateStatusChanged checks on resume, so either path can offer the
     * restart snackbar.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // Prompt user to restart when ready
            showUpdateSnackbar();
        }
    }

    /**
     * The store URL is built from the running package name, so it follows whatever package the app
     * is installed as.
     */
    private void rateApp(View v) {
        Context c = getApplicationContext();
        final String packageName = c.getPackageName();
        String url = "https://play.google.com/store/apps/details?id="+packageName;
        Intent send = new Intent(Intent.ACTION_VIEW);
        send.setData(Uri.parse(url));
        startActivity(send);

    }


    /**
     * Has the DialogInterface.OnClickListener signature so it can be passed as a method reference
     * for the cancel button; the same applies to the next two methods.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openPublisherPage(DialogInterface dialog, int which) {
        Intent publisherIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub%3Aexamplepublisher&c=apps")
        );
        startActivity(publisherIntent);
    }

    /**
     * Sends the user to the launcher without calling finish(), so this activity is only
     * backgrounded. FLAG_ACTIVITY_NEW_TASK is set because the home screen runs in another task.
     */
    private void goToHome(DialogInterface dialog, int which) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Chooses the branch from recorder.isRecording(), not from a local flag. On stop, the record
     * button is hidden and returns only in onExported, so a second tap cannot arrive while saving.
     * On start, the start time is set before the first timer post, so the timer counts from zero.
     */
    private void toggleRecording(View view) {
        if (recorder.isRecording()) {
            // Stop recording and show waiting dialog
            uiHandler.removeCallbacks(timerRunnable);
            recorder.stopRecording();
            recordButton.clearAnimation();
            recordButton.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);

            // Build a simple horizontal layout: [ProgressBar][Text]
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 16dp to pixels. Example: at density 2.0, pad is 32 px, which gives 64 px
            // side padding and a 96 px square spinner with a 32 px end margin.
            int pad = (int) (16 * getResources().getDisplayMetrics().density); // 16dp
            row.setPadding(pad * 2, pad, pad * 2, pad);

            ProgressBar spinner = new ProgressBar(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pad * 3, pad * 3);
            lp.setMarginEnd(pad);
            spinner.setLayoutParams(lp);
            row.addView(spinner);

            TextView msg = new TextView(this);
            msg.setText(getString(R.string.saving_recording));
            msg.setTextSize(16);
            row.addView(msg);

            // setCancelable(false) blocks dismissal by back key or outside touch, leaving
            // onExported as the code that closes it.
            progressDialog = new AlertDialog.Builder(this, R.style.dialog_theme)
                    .setView(row)
                    .setCancelable(false)
                    .create();
            progressDialog.show();

        } else {
            recorder.startRecording();
            // Start timer display
            recordStartTime = System.currentTimeMillis();
            recordButton.setImageResource(R.drawable.ic_recording);
            recordButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.record_blink));
            timerText.setText("0:00");
            timerText.setVisibility(View.VISIBLE);
            // A single post starts the self-reposting loop at once, without waiting a full period.
            uiHandler.post(timerRunnable);
        }
    }


    private void openSettings(View v) {
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));

    }

    private void openList(View v) {
        startActivity(new Intent(getApplicationContext(), ListActivity.class));

    }

    private void onExitClick(View v) {
        // Routes to onBackPressed so that the exit button and the back key show the same dialog.
        onBackPressed();

    }

    /**
     * Catches a download that finished while the listener was unregistered between onStop and
     * onResume.
     */
    private void onUpdateStatusChanged(AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) showUpdateSnackbar();
    }


    private void completeUpdate(View v) {
        appUpdateManager.completeUpdate();   // user tapped the snackbar action
    }

    private void showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the prompt up until the restart action is tapped or the snackbar
        // is replaced.
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.update_restart), this::completeUpdate)
                .show();
    }




    /**
     * The two drawables are fetched once per pad and held by the listener, which swaps them on
     * press and on reset. soundId is the SoundPool handle used for playback; soundRes is the raw
     * resource id passed to the recorder.
     */
    public void setupPadButton(Button button, int soundId, int soundRes, int normalBgRes, int pressedBgRes) {
        Drawable normalDrawable = ContextCompat.getDrawable(this, normalBgRes);
        Drawable pressedDrawable = ContextCompat.getDrawable(this, pressedBgRes);
        button.setBackground(normalDrawable);

        button.setOnTouchListener(new PadTouchListener(this, button, pressedDrawable, soundId, soundRes, normalDrawable));
    }




    @Override
    public void onBackPressed() {
        // Inflated with no parent because the dialog supplies its own. A fresh view and dialog are
        // built on every back press.
        View rateDialog = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        LottieAnimationView lottieStar = rateDialog.findViewById(R.id.rate_animation);

        lottieStar.setOnClickListener(this::rateApp);
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.dialog_theme);
        adb.setView(rateDialog);

        // Cancel only dismisses. More apps opens the publisher search. Exit sends the user home
        // and leaves this activity unfinished.
        adb.setNegativeButton(
                        R.string.cancel,
                        MainActivity::dismissDialog
                ).setNeutralButton(
                        R.string.more_apps,
                        this::openPublisherPage
                ).setPositiveButton(
                        R.string.exit_app,
                        this::goToHome
                );

        AlertDialog dialog = adb.create();
        dialog.show();

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupBase();
        // Storage permission is requested only below API 29. The result goes to
        // onRequestPermissionsResult, which only forwards it to the superclass.
        if (Build.VERSION.SDK_INT < 29) { // Build.VERSION_CODES.Q
            if (!hasStoragePermission()) {
                requestStoragePermission(1001);
            }
        }

        // At most 15 streams play together; a further play() makes SoundPool stop an older stream,
        // so fast rolls across many pads overlap up to that limit.
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);

        timerText = findViewById(R.id.record_timer);
        listButton = findViewById(R.id.list_button);

        // Init recorder with listener
        recorder = new DrumRecorder(this, new DrumRecorder.Listener() {
            @Override public void onPreloaded() {
            }
            private void openListActivity(View v) {
                startActivity(new Intent(MainActivity.this, ListActivity.class));
            }
            // A snackbar action needs a listener; this no-op only lets tapping OK close the
            // snackbar.
            private void ignoreClick(View v) {
            }
            @Override
            public void onExported(String path, boolean success) {
                uiHandler.removeCallbacks(timerRunnable);
                // The isFinishing and isDestroyed checks stop dismiss from running on a window
                // that is going away, since export can finish after the user has left the screen.
                if(progressDialog != null && progressDialog.isShowing() &&
                        !isFinishing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                // Restores the idle UI that toggleRecording hid, whether or not the export
                // succeeded.
                progressBar.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                recordButton.clearAnimation();
                recordButton.setImageResource(R.drawable.ic_record);
                timerText.setVisibility(View.GONE);
                timerText.setText("0:00");

                // Three outcomes: success shows a snackbar whose View action opens the list;
                // failure with an empty path means no hits were recorded; any other failure,
                // including a null path, shows nothing.
                if (success) {
                    Snackbar.make(findViewById(android.R.id.content),
                                    getString(R.string.recording_saved), Snackbar.LENGTH_LONG)
                            .setAction("View", this::openListActivity)
                            .setActionTextColor(getResources().getColor(R.color.snackbar_action))
                            .show();
                } else if (path != null && path.isEmpty()) {
                    Snackbar.make(findViewById(android.R.id.content),
                                    "Nothing recorded \u2014 tap pads while recording", Snackbar.LENGTH_SHORT)
                            .setAction(android.R.string.ok, this::ignoreClick)
                            .show();
                }
            }
        });
        // These are the same 16 raw ids, in pad order, that the pads below pass to recordHit.
        recorder.loadSounds(new int[]{
                R.raw.pad_1, R.raw.pad_2, R.raw.pad_3, R.raw.pad_4, R.raw.pad_5, R.raw.pad_6, R.raw.pad_7, R.raw.pad_8,
                R.raw.pad_9, R.raw.pad_10, R.raw.pad_11, R.raw.pad_12, R.raw.pad_13, R.raw.pad_14, R.raw.pad_15, R.raw.pad_16
        });

        // expose recorder to other activities
        App.recorder = recorder;

        // Finding id of the button and setting touch handling
        setupPadButton(findViewById(R.id.pad_1), soundPool.load(context, R.raw.pad_1, 0), R.raw.pad_1, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        // soundPool.load returns the id that play() needs. Loading is asynchronous, so a tap made
        // before a sample has finished loading may play nothing.
        setupPadButton(findViewById(R.id.pad_2), soundPool.load(context, R.raw.pad_2, 0), R.raw.pad_2, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        setupPadButton(findViewById(R.id.pad_3), soundPool.load(context, R.raw.pad_3, 0), R.raw.pad_3, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        setupPadButton(findViewById(R.id.pad_4), soundPool.load(context, R.raw.pad_4, 0), R.raw.pad_4, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        setupPadButton(findViewById(R.id.pad_5), soundPool.load(context, R.raw.pad_5, 0), R.raw.pad_5, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        // Pads 6 to 9 share the alt backgrounds. Pads 10, 11, 14, 15 and 16 have their own, and
        // the rest use the default pair.
        setupPadButton(findViewById(R.id.pad_6), soundPool.load(context, R.raw.pad_6, 0), R.raw.pad_6, R.drawable.pad_bg_alt, R.drawable.pad_bg_alt_pressed);
        setupPadButton(findViewById(R.id.pad_7), soundPool.load(context, R.raw.pad_7, 0), R.raw.pad_7, R.drawable.pad_bg_alt, R.drawable.pad_bg_alt_pressed);
        setupPadButton(findViewById(R.id.pad_8), soundPool.load(context, R.raw.pad_8, 0), R.raw.pad_8, R.drawable.pad_bg_alt, R.drawable.pad_bg_alt_pressed);
        setupPadButton(findViewById(R.id.pad_9), soundPool.load(context, R.raw.pad_9, 0), R.raw.pad_9, R.drawable.pad_bg_alt, R.drawable.pad_bg_alt_pressed);
        setupPadButton(findViewById(R.id.pad_10), soundPool.load(context, R.raw.pad_10, 0), R.raw.pad_10, R.drawable.pad_10_bg, R.drawable.pad_10_bg_pressed);
        setupPadButton(findViewById(R.id.pad_11), soundPool.load(context, R.raw.pad_11, 0), R.raw.pad_11, R.drawable.pad_11_bg, R.drawable.pad_11_bg_pressed);
        setupPadButton(findViewById(R.id.pad_12), soundPool.load(context, R.raw.pad_12, 0), R.raw.pad_12, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        setupPadButton(findViewById(R.id.pad_13), soundPool.load(context, R.raw.pad_13, 0), R.raw.pad_13, R.drawable.pad_bg, R.drawable.pad_bg_pressed);
        setupPadButton(findViewById(R.id.pad_14), soundPool.load(context, R.raw.pad_14, 0), R.raw.pad_14, R.drawable.pad_14_bg, R.drawable.pad_14_bg_pressed);
        setupPadButton(findViewById(R.id.pad_15), soundPool.load(context, R.raw.pad_15, 0), R.raw.pad_15, R.drawable.pad_15_bg, R.drawable.pad_15_bg_pressed);
        setupPadButton(findViewById(R.id.pad_16), soundPool.load(context, R.raw.pad_16, 0), R.raw.pad_16, R.drawable.pad_16_bg, R.drawable.pad_16_bg_pressed);

        // Buttons
        recordButton = findViewById(R.id.record_button);
        // These fields are assigned before the click listeners are set and before onResume runs,
        // and onResume reads recordButton and progressBar.
        progressBar = findViewById(R.id.record_progress);
        settingsButton = findViewById(R.id.settings_button);
        exitButton = findViewById(R.id.exit_button);

        ShimmerFrameLayout shimmerLayout = findViewById(R.id.ad_shimmer);

        adView = findViewById(R.id.ad_view);
        // Both callbacks stop and hide the shimmer; only onAdLoaded also shows the ad view. INVISIBLE
        // rather than GONE keeps the shimmer's space, so the layout does not shift.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAdLoaded() {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(new AdRequest.Builder().build());


        // toggleRecording reads recorder and the views found above, so these listeners are set
        // only after all of them exist.
        recordButton.setOnClickListener(this::toggleRecording);
        settingsButton.setOnClickListener(this::openSettings);
        listButton.setOnClickListener(this::openList);
        exitButton.setOnClickListener(this::onExitClick);

        // Runs last, after the content view that the restart snackbar attaches to has been set.
        setupInAppUpdates();

    }



    /**
     * Removing the timer callback leaves the main-thread handler with no posted runnable pointing
     * at this activity. The SoundPool is released here, after which pad touches cannot play.
     */
    @Override protected void onDestroy() {
        if (adView != null) adView.destroy();
        uiHandler.removeCallbacks(timerRunnable);
        soundPool.release();
        super.onDestroy();
    }

    @Override protected void onPause() {
        // Pauses the ad while the activity is not in the foreground; onResume resumes it.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the superclass; the 1001 request from onCreate needs nothing more here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();

        // This runs on every resume, so the restart snackbar can reappear each time
        // onUpdateStatusChanged sees DOWNLOADED.
        if (appUpdateManager != null) {
            // Re-registers the listener that onStop removed.
            appUpdateManager.registerListener(installStateListener);
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(this::onUpdateStatusChanged);
        }

        // Rebuilds the UI from the recorder's state, because recording can continue while another
        // activity is in front.
        if (recorder != null && recorder.isRecording()) {
            // Show recording UI
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.ic_recording);
            recordButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.record_blink));
            progressBar.setVisibility(View.GONE);
            // Start timer
            timerText.setVisibility(View.VISIBLE);
            // Removing before posting ensures repeated resumes never start a second tick loop.
            uiHandler.removeCallbacks(timerRunnable);
            uiHandler.post(timerRunnable);
        } else {
            // Idle UI
            uiHandler.removeCallbacks(timerRunnable);
            recordButton.setVisibility(View.VISIBLE);
            recordButton.clearAnimation();
            recordButton.setImageResource(R.drawable.ic_record);
            progressBar.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            timerText.setText("00:00");
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // While the activity is stopped, install-state changes are not heard; the status check in
        // onResume picks up a download that finished in that time.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
}
