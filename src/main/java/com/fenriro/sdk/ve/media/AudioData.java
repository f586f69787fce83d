/*
 * Holds one block of raw audio samples with its channel count, sample rate and duration in
 * nanoseconds. The bytes are exposed both as the original ByteBuffer and as a 16-bit ShortBuffer
 * view in native byte order, so both share the same memory. The constructor rewinds the caller's
 * buffer and switches it to native order, changing that buffer in place. getShortsArray copies the
 * bytes into a new short array through the native copyData routine.
 */
package com.fenriro.sdk.ve.media;

import androidx.annotation.NonNull;

public class AudioData {

    @NonNull
    private final java.nio.ByteBuffer byteBuffer;
    @NonNull
    private final java.nio.ShortBuffer shortBuffer;
    /**
     * number of channels
     */
    private final int channels;
    /**
     * Hz
     */
    private final int sampleRate;
    /**
     * nanoseconds
     */
    private final long durationNs;


    /**
     * Rewinding first makes the short view start at byte 0 rather than at the caller's current
     * position.
     */
    public AudioData(@NonNull java.nio.ByteBuffer byteBuffer, int channels, int sampleRate, long durationNs) {
        byteBuffer.rewind();
        this.byteBuffer = byteBuffer;
        // order() changes the byte order of the stored buffer itself; the view holds the remaining
        // bytes divided by two, so 4096 bytes give 2048 shorts.
        shortBuffer = byteBuffer.order(java.nio.ByteOrder.nativeOrder()).asShortBuffer();

        this.channels = channels;
        this.sampleRate = sampleRate;
        this.durationNs = durationNs;
    }

    /**
     * Implemented in native code; fills dest from buffer using bytesSize as the byte count.
     */
    private static native void copyData(@NonNull java.nio.ByteBuffer buffer, short[] dest, int bytesSize);

    /**
     * @return buffer of raw audio samples.
     */
    @NonNull
    public java.nio.ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    /**
     * @return number of channels
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Duration of audio. (1 second = 1_000_000_000 nanoseconds)
     *
     * @return duration of audio in nanoseconds.
     */
    public long getDurationNs() {
        return durationNs;
    }

    /**
     * @return Number of samples per second.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    @NonNull
    public java.nio.ShortBuffer getShortBuffer() {
        return shortBuffer;
    }

    public short[] getShortsArray() {
        // Sized from the short view, while copyData is given the byte buffer's capacity; for 4096
        // bytes that is a 2048-element array filled from 4096 bytes.
        short[] array = new short[shortBuffer.capacity()];
        copyData(byteBuffer, array, byteBuffer.capacity());
        return array;
    }

    @Override
    public String toString() {
        return "AudioData{" + "byteBuffer=" + byteBuffer + ", shortBuffer=" + shortBuffer + ", channels=" + channels + ", sampleRate=" + sampleRate + ", durationNs=" + durationNs + '}';
    }
}
