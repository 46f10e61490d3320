package com.altarel.drumkit.ad;

import android.app.Application;

import java.io.File;

import app.export.DrumRecorder;

/**
 * The application. MainActivity hands its recorder to the other screens through recorder.
 */
public class App extends Application {
    public static App instance;
    public static DrumRecorder recorder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // The newest recording in the recorder's folder, or null when there is none.
    public File getSelectedItem() {
        if (recorder == null) return null;
        File[] files = recorder.getRecordingsDir().listFiles(File::isFile);
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
            }
        }
        return newest;
    }
}
