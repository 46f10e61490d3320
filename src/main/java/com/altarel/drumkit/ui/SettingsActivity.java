/*
 * Runs a settings screen: it wires rows and links to handlers, ties a slider to the music stream
 * volume, shows the saved export format, and runs a banner and an interstitial ad. onCreate loads
 * the banner, sets up volume, starts the interstitial load, then attaches click listeners and
 * fills the export label. The interstitialAd field is shared by three parts: the load callback
 * fills it, the full-screen callbacks clear it and finish, and closeSettings uses it to choose
 * between showing the ad and finishing at once. Leaving by back therefore waits on the ad whenever
 * one has loaded.
 */
package com.altarel.drumkit.ui;

import app.export.ExportDialog;
import app.export.ExportFormat;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.altarel.drumkit.ad.App;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import java.util.Locale;

import base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show.
     */
    InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The load is asynchronous, so until onAdLoaded runs the field stays null and closing
            // the screen finishes with no ad.
            InterstitialAd.load(this, getResources().getString(AppStrings.interstitialAdUnitId), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Clearing the field on failure sends closeSettings down the plain finish
                    // path.
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAdLoaded) {
                    super.onAdLoaded(interstitialAdLoaded);
                    interstitialAd = interstitialAdLoaded;
                    // The callback is attached before any show, so however the ad ends, the
                    // activity finishes and the back press that triggered it completes.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Dropping the reference before finish means a repeat back press
                            // during finishing goes straight to finish() rather than showing the
                            // same ad again.
                            interstitialAd = null;
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            interstitialAd = null;
                            // A failed show still ends the screen, so pressing back never leaves
                            // the user stuck on settings.
                            finish();
                        }
                    });
                }
            });
    }

    private void onBackButtonClicked(View view) {
        closeSettings();
    }

    private void rateApp(View view) {
        // The link is built from the running package name, so it always points at this app's own
        // store listing.
        String packageName = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The VIEW action with an https URI is handed by the system to whichever browser or store
        // app handles that link.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(packageName)));
    }

    private void openSoundhubAppStore(String packageName, View view) {
        // The packageName argument is a full URL, not a package id; it is parsed and opened like
        // any link.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
        startActivity(intent);



    }
    private void openSoundhubAppPage(String packageName, View view) {

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
        startActivity(intent);



    }
    private void openVideoEditorStore(String packageName, View view) {

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
        startActivity(intent);


    }
    private void openVideoEditorPage(String packageName, View view) {

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
        startActivity(intent);




    }
    private void openDeveloperPage(String packageName, View view) {

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
        startActivity(intent);




    }

    private void shareApp(View view) {
        String packageName = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent = new Intent();
        // SEND with text/plain and the listing URL in EXTRA_TEXT lets any text-sharing app receive
        // the link.
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", packageName);
        // createChooser shows the picker every time, titled "Share via", instead of using a
        // remembered default app.
        startActivity(Intent.createChooser(intent, "Share via"));
    }


    private static void onEmptyClickFirst(View view) {

    }

    private static void onEmptyClickSecond(View view) {

    }

    private void openPublisherStore(View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/search?q=pub%3Aexampledeveloper&c=apps"));
        startActivity(intent);


    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://privacy-policy.example/drum-kit.html"));
        startActivity(intent);



    }

    private void openExportFormatDialog(View view) {
        // The dialog is given refreshExportFormatLabel, so the row text can be re-read from
        // preferences after a format is picked.
        new ExportDialog(this).showFormatPicker(this::refreshExportFormatLabel);
    }

    private static void onEmptyCallback() { }

    private void showUpgradeDialog(View view) {
        // Without the application instance there is no selected item to pass, so the click does
        // nothing.
        if (App.instance == null) return;
        // The selected item goes to confirmDelete with a no-op callback, so nothing on this screen
        // changes afterwards.
        new ExportDialog(this).confirmDelete(
                App.instance.getSelectedItem(),
                SettingsActivity::onEmptyCallback);
    }

    /**
     * The back button and the system back key both go through here. With an ad held, show(this) is
     * called and finishing is left to the ad callbacks. Otherwise the activity closes at once.
     */
    private void closeSettings() {
        // Copying to a local makes the null check and the show act on one reference even if a
        // callback clears the field.
        InterstitialAd interstitialAdLocal = this.interstitialAd;
        if (interstitialAdLocal != null) {
            interstitialAdLocal.show(this);
        } else {
            finish();
        }
    }

    private void refreshExportFormatLabel() {
        android.content.SharedPreferences prefs = getSharedPreferences("drum_settings", MODE_PRIVATE);
        // Reads the same "drum_settings" file and "export_format" key that the dialog's choice is
        // read back from; with no stored key, M4A's key is used.
        ExportFormat format = ExportFormat.fromKey(prefs.getString("export_format", ExportFormat.M4A.key));
        TextView label = findViewById(AppIds.exportFormatLabel);
        // If the layout has no such view, the label is silently left alone.
        if (label != null) {
            // A stored key of "wav" gives "<title>: WAV"; Locale.US keeps the upper-casing
            // independent of the device language.
            label.setText(getString(AppStrings.exportFormatTitle) + ": " + format.key.toUpperCase(Locale.US));
        }
    }

    public void setupVolumeControl() {
        final SeekBar seekBar = findViewById(AppIds.volumeSeekBar);
        // A failure while reading the audio service or filling the text is caught and printed,
        // leaving the slider as the layout defined it while onCreate continues.
        try {
            final TextView volumeText = findViewById(AppIds.volumeText);
            final AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The slider's range follows the music stream's maximum step.
            int mediaVolumeMax = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int mediaVolumeCurrent = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The maximum matches the stream's step count, so each slider position is one volume
            // step and progress can go straight to setStreamVolume.
            seekBar.setMax(mediaVolumeMax);
            seekBar.setProgress(mediaVolumeCurrent);
            StringBuilder sb = new StringBuilder();
            sb.append("Volume: ");
            // With a maximum of 15 and current step 7, 7 * 100 / 15 = 46.67, truncated by the cast
            // to 46, giving "Volume: 46 %".
            double systemVolumeValue = seekBar.getProgress();
            // 100 / the stream's maximum step turns the volume step into a percentage
            sb.append((int) (systemVolumeValue * 100 / mediaVolumeMax));
            sb.append(" %");
            volumeText.setText(sb.toString());
            try {
                // The listener is attached after the initial setProgress, so loading the current
                // volume does not write it back to the stream.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Flags of 0 change the volume without showing the system volume panel or
                        // playing a sound.
                        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Volume: ");
                        double d = progress;
                        sb.append((int) (d * 100 / mediaVolumeMax));
                        sb.append(" %");
                        volumeText.setText(sb.toString());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void loadBannerAd() {
        ShimmerFrameLayout shimmerFrameLayout = findViewById(AppIds.shimmerLayout);
        // The shimmer acts as a placeholder from the start of the request until either listener
        // callback hides it.
        shimmerFrameLayout.startShimmer();

        // Adaptive banner width is in dp: for example, 1080 px at density 2.75 gives 392.7,
        // truncated to 392.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density));
        final BaseAdView adView = new AdView(this);
        adView.setAdUnitId(getString(AppStrings.bannerAdUnitId));
        adView.setAdSize(adSize);
        final FrameLayout frameLayout = findViewById(AppIds.adContainer);

        // The view is placed in the container before loading; whether it is seen depends only on
        // the container's visibility.
        frameLayout.addView(adView);
        // The shimmer is hidden on both callbacks. The container is made visible only on onAdLoaded().
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
        // The request is sent after the listener is set, so neither outcome can arrive unobserved.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setupBase() {
    }

    @Override
    public void onBackPressed() {
        closeSettings();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before loadBannerAd and setupVolumeControl, which look up views
        // in it.
        setContentView(AppLayouts.activitySettings);
        loadBannerAd();
        TextView textView = findViewById(AppIds.versionText);
        textView.setText("Version 1.0.20");
        setupVolumeControl();
        // Starting the interstitial load here gives it the whole visit to arrive before the user
        // leaves.
        loadInterstitialAd();
        findViewById(AppIds.backButton).setOnClickListener(SettingsActivity.this::onBackButtonClicked);
        RelativeLayout relativeLayout = findViewById(AppIds.exportFormatRow);


        RelativeLayout relativeLayoutEmptyFirst = findViewById(AppIds.emptyRowFirst);

        RelativeLayout relativeLayoutRate = findViewById(AppIds.rateRow);
        RelativeLayout relativeLayoutPrivacyPolicy = findViewById(AppIds.privacyPolicyRow);
        RelativeLayout relativeLayoutMorApps = findViewById(AppIds.moreAppsRow);
        RelativeLayout relativeLayoutShare = findViewById(AppIds.shareRow);
        RelativeLayout relativeLayoutEmptySecond = findViewById(AppIds.emptyRowSecond);


        relativeLayoutRate.setOnClickListener(SettingsActivity.this::rateApp);

        relativeLayoutShare.setOnClickListener(SettingsActivity.this::shareApp);

        relativeLayoutEmptyFirst.setOnClickListener(SettingsActivity::onEmptyClickFirst);

        relativeLayoutEmptySecond.setOnClickListener(SettingsActivity::onEmptyClickSecond);

        relativeLayoutMorApps.setOnClickListener(SettingsActivity.this::openPublisherStore);

        relativeLayoutPrivacyPolicy.setOnClickListener(SettingsActivity.this::openPrivacyPolicy);

        relativeLayout.setOnClickListener(SettingsActivity.this::openExportFormatDialog);

        // The label is filled once at start so the saved format shows before any pick.
        refreshExportFormatLabel();

        findViewById(AppIds.upgradeButton).setOnClickListener(SettingsActivity.this::showUpgradeDialog);

       View SoundhubAppFirst = findViewById(AppIds.soundhubAppFirst);
       View SoundhubAppSecond = findViewById(AppIds.soundhubAppSecond);
       View VideoeditorAppFirst = findViewById(AppIds.videoEditorAppFirst);
       View VideoeditorAppSecond = findViewById(AppIds.videoEditorAppSecond);
        View DeveloperApps = findViewById(AppIds.developerApps);
        // Each of the five links passes a fixed store URL to its handler.
        SoundhubAppFirst.setOnClickListener(v -> openSoundhubAppStore("https://play.google.com/store/apps/details?id=com.example.soundhub",v));
        SoundhubAppSecond.setOnClickListener(v -> openSoundhubAppPage("https://play.google.com/store/apps/details?id=com.example.soundhub",v));
        VideoeditorAppFirst.setOnClickListener(v -> openVideoEditorStore("https://play.google.com/store/apps/details?id=com.example.videoeditor",v));
        VideoeditorAppSecond.setOnClickListener(v -> openVideoEditorPage("https://play.google.com/store/apps/details?id=com.example.videoeditor",v));
        DeveloperApps.setOnClickListener(v -> openDeveloperPage("https://play.google.com/store/apps/developer?id=exampledeveloper",v));
    }
}
