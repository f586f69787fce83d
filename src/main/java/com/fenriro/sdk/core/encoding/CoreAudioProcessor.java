/*
 * Passes a buffer of PCM audio bytes to a native realtime processor as 16-bit samples and splits
 * the native output into byte slices that are appended to the caller's list. The int returned by
 * initRealtimeProcessor is presumably the handle passed back as the first argument of
 * realTimeProcessBuffer.
 */
package com.fenriro.sdk.core.encoding;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.media.RecordingParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class CoreAudioProcessor {
    public static native ByteBuffer realTimeProcessBuffer(int wrapper, int capacity, @NonNull ShortBuffer buffer, boolean isEndOfStream);

    public static native int initRealtimeProcessor(int numChannels, int sampleRate, float fps);

    public static void processArrays(int processor, @NonNull List<ByteBuffer> buffers, @NonNull ByteBuffer input,
                                     boolean isEndOfStream) {
        int chunkSize = RecordingParams.getAudioSampleRate() / RecordingParams.getAudioFormatBytes();
        ((Buffer) input).rewind();
        final ShortBuffer buffer = input.asShortBuffer();
        final ByteBuffer processed = realTimeProcessBuffer(processor, buffer.capacity(), buffer, isEndOfStream);
        // A null native result adds nothing to the list.
        if (processed != null) {
            ((Buffer) processed).rewind();
            // Split the processed output into chunks of at most chunkSize samples
            while (processed.hasRemaining()) {
                // For example, a rate of 48000 and 2 format bytes give chunkSize 24000 and slices
                // of up to 48000 bytes, with the last slice taking whatever remains.
                int length = Math.min(chunkSize * RecordingParams.getAudioFormatBytes(), processed.remaining());
                // The slice shares content with processed from its current position, so the limit
                // is set on the slice and processed is then advanced past it for the next pass.
                ByteBuffer slice = processed.slice();
                ((Buffer) slice).limit(length);
                ((Buffer) processed).position(processed.position() + length);
                buffers.add(slice);
            }
        }
    }

    private CoreAudioProcessor() {
    }
}
