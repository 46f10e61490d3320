/*
 * Builds a list of paths and a position from the intent extras, or a one-entry list of file_path
 * when either extra is missing. play() drops the old MediaPlayer and prepares a new one for the
 * current entry. The step buttons move the position within bounds before calling play(). The
 * button text follows the player's state, and onDestroy releases the last player.
 */
package com.altarel.drumkit.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import base.BaseActivity;

import res.AppIds;
import res.AppLayouts;

/**
 * Plays the recording chosen in the list. Previous and next step through the list it was opened
 * from (file_paths, current_index); with current_index -1 only file_path plays.
 */
public class PlaybackActivity extends BaseActivity {
    /**
     * A new player replaces this one on every play(), even when the previous prepare failed.
     */
    MediaPlayer player;
    private ArrayList<String> paths;
    private int index;
    private TextView nameText;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppLayouts.activityPlayback);
        setupBase();
        nameText = findViewById(AppIds.playbackName);
        playPauseButton = findViewById(AppIds.playPauseButton);
        index = getIntent().getIntExtra("current_index", -1);
        paths = getIntent().getStringArrayListExtra("file_paths");
        // A negative index or a missing list falls back to the single path, at index 0.
        if (index < 0 || paths == null) {
            paths = new ArrayList<>(Collections.singletonList(getIntent().getStringExtra("file_path")));
            index = 0;
        }
        playPauseButton.setOnClickListener(this::onPlayPauseClick);
        findViewById(AppIds.previousButton).setOnClickListener(v -> step(-1));
        findViewById(AppIds.nextButton).setOnClickListener(v -> step(1));
        findViewById(AppIds.backButton).setOnClickListener(v -> finish());
        play();
    }

    // Stops what plays, then plays paths[index] from the start and shows its name.
    private void play() {
        if (player != null) player.release();
        File file = new File(paths.get(index));
        nameText.setText(file.getName());
        player = new MediaPlayer();
        // After the end, the next click calls start, which plays the file again.
        player.setOnCompletionListener(mp -> playPauseButton.setText("Play"));
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            playPauseButton.setText("Pause");
        } catch (Exception e) {
            e.printStackTrace();
            // If the file cannot be opened, the label stays on Play.
            playPauseButton.setText("Play");
        }
    }

    private void onPlayPauseClick(View v) {
        if (player.isPlaying()) {
            player.pause();
            playPauseButton.setText("Play");
        } else {
            player.start();
            playPauseButton.setText("Pause");
        }
    }

    // Moves by delta through the list, not past either end.
    private void step(int delta) {
        int next = index + delta;
        // For example, at index 0 a delta of -1 gives -1 and nothing happens.
        if (next < 0 || next >= paths.size()) return;
        index = next;
        play();
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        // Cleared after release, so no later call reaches a released player.
        player = null;
        super.onDestroy();
    }
}
