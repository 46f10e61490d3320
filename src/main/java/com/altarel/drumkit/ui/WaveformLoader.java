/*
 * Turns an audio file into a fixed-length array of peak amplitudes for drawing a waveform.
 * loadAsync starts a background thread that calls decodeWaveform and posts its result, or null on
 * failure, to the caller's Handler. decodeWaveform takes the first audio track, runs its samples
 * through a MediaCodec decoder, and keeps the peak of each block of 16-bit PCM values. It then
 * stretches a short result by linear interpolation and scales it so the largest value becomes 1.0.
 * The extractor and decoder are released in a finally block, including on the early null return.
 */
package com.altarel.drumkit.ui;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Utility class for loading audio waveform data using MediaCodec.
 */
public abstract class WaveformLoader {

    /**
     * Callback for loadAsync; it runs on the Handler's thread and receives null when decoding
     * failed.
     */
    public interface WaveformListener {
        void onWaveformReady(float[] waveformData);
    }

    /**
     * Load waveform asynchronously and call listener on main thread
     * @param filePath Path to audio file
     * @param sampleCount Number of samples in output waveform
     * @param handler Handler to post callback on (typically main thread)
     * @param listener Callback when waveform is ready
     */
    public static void loadAsync(
            String filePath,
            int sampleCount,
            Handler handler,
            WaveformListener listener
    ) {
        // Each call starts its own thread and offers no way to cancel it, so overlapping calls
        // each deliver their own callback.
        new Thread(
                () -> {
                    float[] waveform = decodeWaveform(
                            filePath,
                            sampleCount
                    );
                    // The result is posted even when it is null, so the listener must handle
                    // failure itself.
                    handler.post(
                            () -> listener.onWaveformReady(
                                    waveform
                            )
                    );
                },
                "WaveformLoader"
        ).start();
    }

    /**
     * Decode audio file to float waveform data
     * @param filePath Path to audio file
     * @param sampleCount Number of samples in output waveform
     * @return Float array of normalized amplitude values (0.0-1.0), or null on failure
     */
    private static float[] decodeWaveform(
            String filePath,
            int sampleCount
    ) {
        MediaExtractor extractor = new MediaExtractor();
        // Held outside the try so the finally block can stop and release the decoder once it has
        // been created.
        MediaCodec codec = null;
        try {
            extractor.setDataSource(filePath);

            // Find audio track
            int trackCount = extractor.getTrackCount();
            int audioTrackIndex = -1;
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is used; any later audio
            // tracks are ignored.
            for (int i = 0;
                 i < trackCount;
                 i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    format = trackFormat;
                    break;
                }
            }
            if (audioTrackIndex == -1 || format == null) {
                return null;
            }

            // The track must be selected before readSampleData returns any data from it.
            extractor.selectTrack(audioTrackIndex);

            // Get total duration in milliseconds, if available
            long durationMs = 0;
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    durationMs = Long.parseLong(durationStr);
                }
            } catch (Exception e) {
                // A missing or unparsable duration falls back to the 60-second estimate below
                // rather than failing the decode.
                durationMs = 0;
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }

            // Get sample rate and channel count
            int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            // Defaults of 44100 Hz and two channels apply only when the track format lacks these
            // keys.
            int channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;

            // Estimate total samples from duration or default to 60 seconds
            long estimatedTotalFrames = durationMs > 0 ? (durationMs * sampleRate / 1000) : (sampleRate * 60L);
            // Decoded PCM interleaves channels, and each short is counted separately below, so the
            // channel count must be part of the total.
            long estimatedTotalSamples = estimatedTotalFrames * channelCount;
            // Block size per output point, e.g. 2000 ms at 44100 Hz stereo gives 88200 frames and
            // 176400 samples, so a sampleCount of 200 gives 882. At least 1 for very short files;
            // a sampleCount of 0 throws here and the method returns null.
            long samplesPerOutputSample = Math.max(1, estimatedTotalSamples / sampleCount);

            // Create decoder
            String mime = format.getString(MediaFormat.KEY_MIME);
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(
                    format,
                    null,
                    null,
                    0
            );
            codec.start();

            // Output waveform
            float[] out = new float[sampleCount];
            int outWriteIndex = 0;
            // Decoding state
            boolean inputEOS = false;
            // The loop ends when the decoder reports end of stream or the output array is full,
            // whichever comes first.
            boolean outputEOS = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Accumulation for downsampling
            float maxAmplitude = 0f;
            long sampleCounter = 0;
            // Decoding loop
            while (!outputEOS && outWriteIndex < sampleCount) {
                // --- Feed decoder ---
                if (!inputEOS) {
                    // The timeout is in microseconds (10 ms). A negative index means no input
                    // buffer is free yet, and the loop moves on to draining.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inIndex);
                        inputBuffer.clear();
                        int sampleSize = extractor.readSampleData(
                                inputBuffer,
                                0
                        );
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end-of-stream tells the decoder to flush.
                        if (sampleSize < 0) {
                            inputEOS = true;
                            codec.queueInputBuffer(
                                    inIndex,
                                    0,
                                    0,
                                    0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            );
                        } else {
                            long pts = extractor.getSampleTime();
                            codec.queueInputBuffer(
                                    inIndex,
                                    0,
                                    sampleSize,
                                    pts,
                                    0
                            );
                            // Advances only after queuing, so each compressed sample is sent
                            // exactly once.
                            extractor.advance();
                        }
                    }
                }

                // --- Drain decoder ---
                int outIndex = codec.dequeueOutputBuffer(
                        info,
                        10000
                );
                // Negative indices (try again later, format or buffer changes) are skipped; the
                // loop just polls again.
                if (outIndex >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);
                    if (outputBuffer != null && info.size > 0) {
                        // Read PCM 16-bit
                        outputBuffer.position(info.offset);
                        int end = info.offset + info.size;
                        // Stops one byte short of the end so getShort always has two bytes, and an
                        // odd trailing byte is dropped.
                        while (outputBuffer.position() < end - 1) {
                            if (outWriteIndex >= sampleCount) {
                                break;
                            }
                            short sample = outputBuffer.getShort();
                            // The absolute value is divided by 32768, so the most negative short
                            // maps to exactly 1.0.
                            float normalized = Math.abs(sample) / 32768.0F;
                            if (normalized > maxAmplitude) {
                                maxAmplitude = normalized;
                            }
                            sampleCounter++;
                            // Time to write to output array?
                            if (sampleCounter >= samplesPerOutputSample) {
                                // Stores the peak of the finished block and resets the block
                                // state.
                                out[outWriteIndex] = maxAmplitude;
                                outWriteIndex++;
                                maxAmplitude = 0f;
                                sampleCounter = 0;
                            }
                        }
                    }
                    // Every dequeued buffer must be returned to the codec, or the decoder stalls
                    // once it runs out of output buffers.
                    codec.releaseOutputBuffer(
                            outIndex,
                            false
                    );
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputEOS = true;
                    }
                }
            }

            // Write any remaining data
            if (outWriteIndex < sampleCount && maxAmplitude > 0) {
                // A partly filled last block is kept only when it had a nonzero peak.
                out[outWriteIndex] = maxAmplitude;
                outWriteIndex++;
            }

            // Linear interpolation fallback (stretches collected values over the full length)
            if (outWriteIndex > 1 && outWriteIndex < sampleCount) {
                float[] resampled = new float[sampleCount];
                for (int i = 0;
                     i < sampleCount;
                     i++) {
                    // Maps output index i onto the filled range, e.g. 3 filled and 5 wanted gives
                    // i=1 → 0.5 (halfway between out[0] and out[1]) and i=2 → 1.0 (exactly
                    // out[1]).
                    float srcPos = (float)i * (outWriteIndex - 1) / (sampleCount - 1);
                    int left = (int)srcPos;
                    // Clamped so the last output index, where srcPos equals outWriteIndex - 1,
                    // does not read past the filled data.
                    int right = Math.min(
                            left + 1,
                            outWriteIndex - 1
                    );
                    float t = srcPos - left;
                    resampled[i] = out[left] * (1f - t) + out[right] * t;
                }

                out = resampled;
            }

            // Normalize to 0.0-1.0
            float maxVal = 0f;
            for (float v : out) {
                if (v > maxVal) {
                    maxVal = v;
                }
            }
            // An all-silent result is returned as zeros instead of dividing by zero.
            if (maxVal > 0) {
                for (int i = 0;
                     i < out.length;
                     i++) {
                    out[i] /= maxVal;
                }
            }
            return out;

        } catch (Exception e) {
            // Any failure, including a missing file or an unsupported codec, ends up here and
            // yields null.
            e.printStackTrace();
            return null;
        } finally {
            if (codec != null) {
                try {
                    // stop and release share one try, so if stop throws, release is skipped.
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    // Ignore
                }
            }
            try {
                extractor.release();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
