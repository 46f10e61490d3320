/*
 * Keeps each pad's decoded WAV samples in memory and, between startRecording and stopRecording, a
 * list of hits, each a raw id and its milliseconds since the start. loadSounds fills the sample
 * map on one background thread. stopRecording copies the hits and hands them to an export thread,
 * which joins that loader before mixing, then writes a WAV itself or encodes through MediaCodec
 * into a MediaMuxer. sampleRate and channels are shared by all of these: each readWav overwrites
 * them, and offset, writeWav and encode read them, so the last file parsed sets the format of
 * every export.
 */
package app.export;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs pad hits while recording and, on stop, mixes the pads' own sounds at their times into one
 * file in the stored export format. Loading and saving run off the main thread; the listener is
 * always called on the main thread.
 */
public class DrumRecorder {

    /**
     * Both callbacks arrive through mainHandler. onPreloaded comes once per loadSounds, after
     * every id has been tried, even when some failed.
     */
    public interface Listener {
        void onPreloaded();
        void onExported(String path, boolean success);
    }

    private final Context context;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Each pad's 16-bit samples, keyed by raw resource id
    private final Map<Integer, short[]> sounds = new ConcurrentHashMap<>();
    // Hits of the current recording: raw id and milliseconds since the start
    private final List<long[]> hits = new ArrayList<>();
    /**
     * These defaults hold until a WAV's fmt chunk overwrites them. They are volatile because the
     * loader thread writes them and the export thread reads them.
     */
    private volatile int sampleRate = 48000;
    private volatile int channels = 1;
    /**
     * The thread of the latest loadSounds call, which the export thread joins. It is null if
     * loadSounds never ran, and then the mix uses whatever samples are present.
     */
    private Thread loader;
    private boolean recording;
    private long startTime;

    public DrumRecorder(Context context, Listener listener) {
        // Keeps the application context, not the caller's, so the recorder holds no activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Ids are read in order on one thread. A resource that throws is logged and gets no map entry,
     * so mix leaves out its hits.
     */
    public void loadSounds(int[] rawIds) {
        loader = new Thread(() -> {
            for (int id : rawIds) {
                try {
                    sounds.put(id, readWav(id));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mainHandler.post(listener::onPreloaded);
        }, "DrumRecorder");
        loader.start();
    }

    public void startRecording() {
        // Hits from an earlier recording are dropped, and offsets restart from the new wall-clock
        // start.
        hits.clear();
        startTime = System.currentTimeMillis();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void recordHit(int soundRes) {
        // Calls made while not recording are ignored. A hit 250 ms after startRecording is stored
        // as {soundRes, 250}.
        if (recording) hits.add(new long[]{soundRes, System.currentTimeMillis() - startTime});
    }

    /**
     * With no hits, onExported("", false). Otherwise the mix is written to a new file and
     * onExported gets its path, or null after a failure, with the partial file removed.
     */
    public void stopRecording() {
        // Cleared first, so recordHit calls made from here on add nothing.
        recording = false;
        if (hits.isEmpty()) {
            mainHandler.post(() -> listener.onExported("", false));
            return;
        }
        // The export thread gets its own copy, so a following startRecording clearing hits cannot
        // change the mix.
        List<long[]> taken = new ArrayList<>(hits);
        // Read on every stop, so a format picked in the settings applies to the next export. An
        // unknown key gives M4A.
        ExportFormat format = ExportFormat.fromKey(context.getSharedPreferences("drum_settings", Context.MODE_PRIVATE)
                .getString("export_format", ExportFormat.M4A.key));
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        File file = new File(getRecordingsDir(), "rec_" + stamp + "." + format.extension);
        new Thread(() -> {
            String path = null;
            try {
                // The mix needs every pad's samples, so it waits for loadSounds to finish.
                if (loader != null) loader.join();
                short[] mix = mix(taken);
                if (format == ExportFormat.WAV) {
                    writeWav(file, mix);
                } else {
                    encode(file, mix, format);
                }
                // path is set only after the write returns without throwing.
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the partly written file is removed and path stays null, so the
                // listener gets (null, false).
                file.delete();
            }
            String result = path;
            mainHandler.post(() -> listener.onExported(result, result != null));
        }, "DrumRecorder").start();
    }

    public File getRecordingsDir() {
        // The app-specific external Music folder. mkdirs creates it when missing;
        // App.getSelectedItem lists this same folder.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        return dir;
    }

    // Sums every hit's samples at its offset, clipped to 16 bits; as long as the last hit's end.
    private short[] mix(List<long[]> taken) {
        // The first pass only sizes the output: length is the furthest end of any hit whose sound
        // is loaded.
        int length = 0;
        for (long[] hit : taken) {
            short[] sound = sounds.get((int) hit[0]);
            if (sound != null) length = Math.max(length, offset(hit) + sound.length);
        }
        // Sums are kept in int so overlaps can pass the 16-bit range before clipping. For example
        // 30000 + 10000 gives 40000, which is stored as 32767.
        int[] sum = new int[length];
        for (long[] hit : taken) {
            short[] sound = sounds.get((int) hit[0]);
            if (sound == null) continue;
            int start = offset(hit);
            // start + i stays below length, because length was taken as the maximum of these ends.
            for (int i = 0; i < sound.length; i++) sum[start + i] += sound[i];
        }
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
        }
        return out;
    }

    // The hit's time since the start in samples, whole frames of interleaved channels.
    private int offset(long[] hit) {
        // Milliseconds are turned into frames in long arithmetic, then multiplied by channels to
        // index interleaved samples. For example 250 ms at 48000 Hz in stereo gives 12000 frames,
        // so index 24000.
        return (int) (hit[1] * sampleRate / 1000) * channels;
    }

    // Reads the samples of a 16-bit PCM WAV resource, noting its rate and channel count.
    private short[] readWav(int rawId) throws IOException {
        // The whole resource is buffered in memory before parsing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) bytes.write(buf, 0, len);
        }
        byte[] data = bytes.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        b.position(12); // past "RIFF", the size and "WAVE"
        // Walks the chunks: a 4-byte ASCII id, then a little-endian 4-byte size, then the body.
        while (b.remaining() >= 8) {
            String chunk = new String(data, b.position(), 4, StandardCharsets.US_ASCII);
            b.position(b.position() + 4);
            int size = b.getInt();
            if (chunk.equals("fmt ")) {
                // Absolute gets read the channel count at body offset 2 and the rate at offset 4
                // without moving the position, so the skip below still lands on the next chunk.
                channels = b.getShort(b.position() + 2);
                sampleRate = b.getInt(b.position() + 4);
            } else if (chunk.equals("data")) {
                // The size is capped at the bytes actually present and halved to a sample count;
                // an odd last byte is dropped. The short view starts at the body and keeps
                // little-endian order.
                short[] samples = new short[Math.min(size, b.remaining()) / 2];
                b.asShortBuffer().get(samples);
                return samples;
            }
            // Chunk bodies are padded to an even length, so a size of 17 skips 18 bytes.
            b.position(b.position() + size + (size & 1));
        }
        // loadSounds logs this and leaves the resource out of the map.
        throw new IOException("No data chunk in raw resource " + rawId);
    }

    private void writeWav(File file, short[] mix) throws IOException {
        int dataSize = mix.length * 2;
        // A 44-byte header comes before the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8. The byte rate is rate × channels × 2, and the
        // block align is channels × 2. At 48000 Hz mono these are 96000 and 2.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        // The short view starts at position 44, right after the header, and keeps little-endian
        // order.
        b.asShortBuffer().put(mix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    // M4A is AAC in MPEG-4, OGG is Opus in Ogg: one encoder loop feeds the muxer for both.
    private void encode(File file, short[] mix, ExportFormat format) throws IOException {
        boolean ogg = format == ExportFormat.OGG;
        String mime = ogg ? MediaFormat.MIMETYPE_AUDIO_OPUS : MediaFormat.MIMETYPE_AUDIO_AAC;
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(mime, sampleRate, channels);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        if (!ogg) mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // pcm's position records how many bytes have been handed to the codec so far.
        ByteBuffer pcm = ByteBuffer.allocate(mix.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(mix);

        MediaCodec codec = MediaCodec.createEncoderByType(mime);
        MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), ogg
                ? MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Stays -1 until the codec reports its output format; the muxer starts only at that point.
        int track = -1;
        try {
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Each round may feed one input buffer and drain one output buffer. It ends when an
            // output buffer carries the end-of-stream flag.
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10 ms. A negative result means no buffer was free, and input is
                    // retried next round.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        int start = pcm.position();
                        int n = Math.min(buffer.remaining(), pcm.remaining());
                        buffer.put(pcm.array(), start, n);
                        pcm.position(start + n);
                        // The buffer that takes the last bytes carries the end-of-stream flag.
                        inputDone = !pcm.hasRemaining();
                        // Bytes / 2 gives samples, / channels gives frames, and that is scaled to
                        // microseconds. For example 96000 bytes in mono at 48000 Hz is 48000
                        // frames, which is 1000000 µs.
                        long ptsUs = start / 2 / channels * 1000000L / sampleRate;
                        codec.queueInputBuffer(in, 0, n, ptsUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The track must be added and the muxer started before any writeSampleData
                    // call.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    // Codec-config and empty buffers are not written, and nothing is written
                    // before the track exists.
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    // Every dequeued output buffer goes back to the codec, whether it was written
                    // or not.
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            codec.release();
            // MediaMuxer.stop is only valid after start, so it is guarded by the track having been
            // added.
            if (track >= 0) muxer.stop();
            muxer.release();
        }
    }
}
