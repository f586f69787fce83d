/*
 * Extends the internal muxer wrapper so that audio samples encoded outside it can be written
 * straight into its external audio track. The constructor forwards every setting to the parent
 * along with a fixed mode value of 3. The write method is synchronized on the instance and writes
 * only after the parent reports a positive started count.
 */
package com.fenriro.sdk.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.internal.encoding.RecordingListenerHandler;
import com.fenriro.sdk.internal.renderer.RenderHandler;

import java.io.IOException;
import java.nio.ByteBuffer;

@Keep
public class MediaMuxerWrapperExternalAudio extends MediaMuxerWrapper {
    /**
     * Constructor
     * @param filePath path to output file
     * @throws IOException
     */
    public MediaMuxerWrapperExternalAudio(
            @Nullable RenderHandler renderHandler,
            @Nullable RecordingListenerHandler recordingListenerHandler,
            @NonNull String filePath,
            @Nullable EncoderSync encoderSync,
            long audioDurationInMicroseconds,
            float audioPlaybackSpeed,
            int videoWidth,
            int videoHeight,
            @Nullable MediaFormat textureVideoFormat,
            @Nullable MediaFormat textureAudioFormat) throws IOException {

        super(renderHandler,
                recordingListenerHandler,
                filePath,
                3,
                encoderSync,
                audioDurationInMicroseconds,
                audioPlaybackSpeed,
                videoWidth,
                videoHeight,
                textureVideoFormat,
                textureAudioFormat);
    }

    @Keep
    public synchronized boolean writeAudioSampleData(@NonNull final ByteBuffer byteBuf, @NonNull final MediaCodec.BufferInfo bufferInfo) {
        // A sample offered before any track has started is not written, and false is returned so
        // the caller knows it was dropped.
        if (mStartedCount > 0) {
            mMediaMuxer.writeSampleData(mExternalAudioTrackIndex, byteBuf, bufferInfo);
            // The inherited last-timestamp field is updated only after a successful write, so it
            // always matches the newest sample in the file.
            mAudioPresentationTimeUsLast = bufferInfo.presentationTimeUs;
            return true;
        }
        return false;
    }
}
