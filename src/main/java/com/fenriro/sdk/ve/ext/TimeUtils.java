package com.fenriro.sdk.ve.ext;

import android.media.AudioFormat;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.media.RecordingParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TimeUtils {

    /**
     * For internal and external usage. Expects time in nanoseconds.
     * Has better precision of rounding compared to {@link TimeUtils#audioTimeToBytes(long)}
     * 
     * @param timeNanoSec time in nanoseconds
     * @return position aligned by sample size
     */
    public static int audioTimeNanoSec2BufferPosition(long timeNanoSec, int channelCount, int audioSampleRate) {
        // Bytes = seconds × format bytes × channels × rate, rounded, then aligned down to the
        // sample size. Example: 0.5 s with 2 format bytes, 2 channels and 44100 Hz gives 88200
        // before alignment.
        return (int) alignSampleSize(
                (int)Math.round(CoreTimeUtils.nano2sec(timeNanoSec) * RecordingParams.getAudioFormatBytes() * channelCount * audioSampleRate)
        );
    }

    public static int audioTimeNanoSec2BufferPositionBlocked(long timeNanoSec, int blockSizeBytes) {
        int position = (int) alignSampleSize(
                (int)Math.round(CoreTimeUtils.nano2sec(timeNanoSec) * RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount() * RecordingParams.getAudioSampleRate())
        );
        // Rounds down to a block multiple, then steps back one more block, floored at 0. With
        // 4096-byte blocks, 10000 -> 4096, 8192 -> 4096 and 3000 -> 0. A zero block size throws
        // ArithmeticException.
        return Math.max(0, position - position % blockSizeBytes - blockSizeBytes);
    }

    /**
     * For internal and external usage. Expects proper time "x" in seconds.
     *
     * Use this instead of {@link TimeUtils#audioTimeToBytes(long)} because it has
     * better precision of rounding.
     */
    public static int audioTimeSec2BufferPosition(double timeSeconds) {
        return (int) alignSampleSize(
                (int)Math.round(timeSeconds * RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount() * RecordingParams.getAudioSampleRate())
        );
    }

    public static int audioTimeSec2BufferPosition(double timeSeconds, int channelCount, int audioSampleRate) {
        return (int) alignSampleSize(
                (int)Math.round(timeSeconds * RecordingParams.getAudioFormatBytes() * channelCount * audioSampleRate)
        );
    }

    public static int audioTimeSec2BufferPositionBlocked(double timeSeconds, int blockSizeBytes) {
        int position = (int) alignSampleSize(
                (int) Math.round(timeSeconds * RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount() * RecordingParams.getAudioSampleRate())
        );
        // Same block rule as the nanosecond variant: one block behind the aligned position, never
        // negative.
        return Math.max(0, position - position % blockSizeBytes - blockSizeBytes);
    }

    public static int audioTimeSec2BufferPositionBlocked(double timeSeconds, int blockSizeBytes, int audioSampleRate) {
        int position = (int) alignSampleSize(
                (int) Math.round(timeSeconds * RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount() * audioSampleRate)
        );
        return Math.max(0, position - position % blockSizeBytes - blockSizeBytes);
    }

    /**
     * Takes milliseconds and returns a count of interleaved samples across all channels, not
     * bytes. Example: 1000 ms, 2 channels and 44100 Hz give 88200.
     */
    public static int audioTimeSec2SamplePosition(long timeMs) {
        return (int) Math.round(CoreTimeUtils.milli2sec(timeMs) * RecordingParams.getChannelCount() * RecordingParams.getAudioSampleRate());
    }

    /**
     * The division is done in double, so partial seconds are kept. 44100 samples at 44100 Hz is
     * one second.
     */
    public static long samplesToTimeNs(int samples, int sampleRate) {
        return CoreTimeUtils.second2nano(((double) samples) / sampleRate);
    }

    public static long alignSampleSize(long size) {
        // Aligns to getAudioSampleSize, while makeSampleSizeAligned aligns to getAudioFormatBytes.
        return size - size % RecordingParams.getAudioSampleSize();
    }

    /**
     * To have a possibility to change bitrate.
     *
     * @see TimeUtils#audioTimeToBytes(long)
     */
    public static @NonNull ByteBuffer allocateAudioBuffer(long timeNanosec, int channelCount, int audioSampleRate) {
        // 1.01 adds 1% headroom over the estimated size, then the result is aligned down to whole
        // format units. Native byte order is used for the direct buffer.
        return ByteBuffer.allocateDirect(
                makeSampleSizeAligned(1.01 * audioTimeToBytes(timeNanosec, channelCount, audioSampleRate))
        ).order(ByteOrder.nativeOrder());
    }

    /**
     * With the default channel count and sample rate.
     * @see TimeUtils#audioTimeToBytes(long)
     */
    public static @NonNull ByteBuffer allocateUsualAudioBuffer(long timeNanosec) {
        return ByteBuffer.allocateDirect(
                makeSampleSizeAligned(1.01 * audioTimeToBytes(timeNanosec, RecordingParams.getChannelCount(), RecordingParams.getAudioSampleRate()))
        ).order(ByteOrder.nativeOrder());
    }

    /**
     * For internal use only. Better use methods with the same name, but with channelCount and audioSampleRate as input.
     *
     * Expects proper audio data time in nanos.
     * Method approximates audio buffer size by seconds
     */
    public static long audioTimeToBytes(long timeNanosec) {
        // Uses the preset one-second byte count instead of channels × rate × format bytes.
        return makeBlockAligned(Math.round(CoreTimeUtils.nano2sec(timeNanosec) * RecordingParams.getOneSecondsBytes()), RecordingParams.getAudioFormatBytes());
    }

    /**
     * For internal use only.
     *
     * Expects proper audio data time in nanos.
     * Method approximates audio buffer size by seconds
     */
    public static long audioTimeToBytes(long timeNanosec, int channelCount, int audioSampleRate) {
        return makeBlockAligned(Math.round(CoreTimeUtils.nano2sec(timeNanosec) * channelCount * audioSampleRate * RecordingParams.getAudioFormatBytes()), RecordingParams.getAudioFormatBytes());
    }

    public static int makeSampleSizeAligned(double value) {
        return (int) makeBlockAligned(Math.round(value), RecordingParams.getAudioFormatBytes());
    }

    /**
     * Java's % keeps the dividend's sign, so negative values round toward zero: -5 aligned to 2 is
     * -4. A zero alignValue throws ArithmeticException.
     */
    public static long makeBlockAligned(long value, long alignValue) {
        return value - value % alignValue;
    }

    public static int getBytesPerSample(int audioFormatValue) {
        switch (audioFormatValue) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
        }
        // Unknown encodings yield 0 bytes per sample.
        return 0;
    }

    public static long milli2nanoWithSpeed(int timeMilli, float speed) {
        // Speed 2 halves the duration. Speed 0 makes the factor infinite, which casts to
        // Long.MAX_VALUE, or to 0 when the time is 0.
        return (long) (CoreTimeUtils.milli2nano(timeMilli) * (1.0 / speed));
    }

    public static long getCorrectedTime(long correctedTime, float speed) {
        return (long) (correctedTime * (1.0 / speed));
    }
}
