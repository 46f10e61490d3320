package app.export;

import java.util.Locale;

/**
 * The formats a recording can be saved in. key is the value stored under "export_format" in the
 * "drum_settings" preferences; extension is the file ending, without its dot.
 */
public enum ExportFormat {
    M4A("m4a", "m4a", "audio/mp4"),
    WAV("wav", "wav", "audio/wav"),
    OGG("ogg", "ogg", "audio/ogg");

    public final String key;
    public final String extension;
    public final String mimeType;

    ExportFormat(String key, String extension, String mimeType) {
        this.key = key;
        this.extension = extension;
        this.mimeType = mimeType;
    }

    // Unknown or missing keys give M4A, the default format.
    public static ExportFormat fromKey(String key) {
        for (ExportFormat format : values()) {
            if (format.key.equals(key)) return format;
        }
        return M4A;
    }

    // Picks the format by the file's ending, ignoring case; M4A for any other ending.
    public static ExportFormat fromFileName(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (ExportFormat format : values()) {
            if (lower.endsWith("." + format.extension)) return format;
        }
        return M4A;
    }
}
