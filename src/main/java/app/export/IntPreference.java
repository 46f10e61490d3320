package app.export;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recordings list's saved sort mode (0 newest, 1 oldest, 3 name); 0 until one is saved.
 */
public class IntPreference {
    private final SharedPreferences prefs;

    public IntPreference(Context context) {
        prefs = context.getSharedPreferences("drum_settings", Context.MODE_PRIVATE);
    }

    public int getSortMode() {
        return prefs.getInt("sort_mode", 0);
    }

    public void setSortMode(int mode) {
        prefs.edit().putInt("sort_mode", mode).apply();
    }
}
