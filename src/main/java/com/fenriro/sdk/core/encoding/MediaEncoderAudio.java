/*
 * Encodes PCM audio to AAC LC at the recording sample rate and channel count, at 128 kbit/s.
 * processBuffer splits each PCM buffer over codec input buffers, stamping each chunk with a time
 * worked out from the bytes before it, and drains ready output to the muxer through the base
 * class. stopEncoding queues an empty end-of-stream buffer, drains until that end, then closes the
 * codec. prepare must come first, since it creates and starts the codec.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.media.RecordingParams;

import java.io.IOException;
import java.nio.ByteBuffer;

/** AAC encoder of the PCM audio an audio encoder thread hands it. */
class MediaEncoderAudio extends MediaEncoderBase implements AudioEncoderThread.Encoder {
    private static final long TIMEOUT_US = 10_000;
    private static final int BIT_RATE = 128_000;

    /**
     * No encoder sync is passed for audio.
     */
    MediaEncoderAudio(@NonNull MediaMuxerWrapper muxer) {
        super(muxer, null);
    }

    @Override
    public boolean isVideoEncoder() {
        // False makes the muxer also copy this encoder's samples to the separate audio file.
        return false;
    }

    @Override
    public void prepare() {
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                RecordingParams.getAudioSampleRate(), RecordingParams.getChannelCount());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create audio encoder", e);
        }
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    /** Queues the samples (over as many input buffers as they take) and writes what is encoded. */
    @Override
    public void processBuffer(@NonNull ByteBuffer buffer, long timestampNs) {
        long timeUs = timestampNs / 1000;
        while (buffer.hasRemaining()) {
            final int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // No free input buffer within the timeout: draining output lets the codec free
                // input buffers before the retry.
                drainEncoder(DrainMode.AVAILABLE);
                continue;
            }
            final ByteBuffer input = mEncoder.getInputBuffer(index);
            // Bytes that do not fit here go into the next input buffer on the next pass.
            final int size = Math.min(input.remaining(), buffer.remaining());
            // The slice starts at the buffer's current position; put moves only the slice, so the
            // buffer's position is advanced by hand.
            final ByteBuffer chunk = buffer.slice();
            chunk.limit(size);
            input.put(chunk);
            buffer.position(buffer.position() + size);
            mEncoder.queueInputBuffer(index, 0, size, timeUs, 0);
            // The next chunk starts where this one's audio ends: bytes are turned into
            // nanoseconds, then into microseconds.
            timeUs += RecordingParams.audioBufferPosition2TimeNanoSec(size) / 1000;
        }
        drainEncoder(DrainMode.AVAILABLE);
    }

    /** Ends the stream and writes the rest. */
    @Override
    public void stopEncoding() {
        final int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
        // The end-of-stream flag is queued only if an input buffer frees up within the timeout;
        // the drain then stops at the flag or after the base class's limit of empty waits.
        if (index >= 0) {
            mEncoder.queueInputBuffer(index, 0, 0, getLastPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drainEncoder(DrainMode.UNTIL_END_OF_STREAM);
        close();
    }
}
