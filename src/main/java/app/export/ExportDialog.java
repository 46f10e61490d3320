package app.export;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Locale;

import res.AppStrings;

/**
 * The settings screen's dialogs: the export format picker and the delete confirmation.
 */
public class ExportDialog {
    private final Activity activity;

    public ExportDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Single choice of the formats, the stored one checked. A pick is stored under the same key
     * that DrumRecorder and the settings label read, then onPicked runs.
     */
    public void showFormatPicker(Runnable onPicked) {
        SharedPreferences prefs = activity.getSharedPreferences("drum_settings", Activity.MODE_PRIVATE);
        ExportFormat current = ExportFormat.fromKey(prefs.getString("export_format", ExportFormat.M4A.key));
        ExportFormat[] formats = ExportFormat.values();
        String[] names = new String[formats.length];
        for (int i = 0; i < formats.length; i++) names[i] = formats[i].key.toUpperCase(Locale.US);
        new AlertDialog.Builder(activity)
                .setTitle(AppStrings.exportFormatTitle)
                .setSingleChoiceItems(names, current.ordinal(), (dialog, which) -> {
                    prefs.edit().putString("export_format", formats[which].key).apply();
                    dialog.dismiss();
                    onPicked.run();
                })
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    // Asks before deleting file; with no file nothing is shown.
    public void confirmDelete(File file, Runnable onDeleted) {
        if (file == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(AppStrings.delete_recording_title)
                .setMessage(file.getName())
                .setPositiveButton(AppStrings.delete, (dialog, which) -> {
                    if (file.delete()) onDeleted.run();
                })
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }
}
