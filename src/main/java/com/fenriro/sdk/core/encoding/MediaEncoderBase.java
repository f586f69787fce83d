package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * One encoder of a {@link MediaMuxerWrapper}: its output goes to the muxer's track for it, which is
 * added when the encoder reports its output format.
 */
abstract class MediaEncoderBase implements Closeable {
    /** Drain what is ready, or wait for the end of the stream. */
    enum DrainMode {
        AVAILABLE,
        UNTIL_END_OF_STREAM
    }

    private static final long TIMEOUT_US = 10_000;
    /** Empty waits before a drain to the end of the stream gives up on an end that doesn't come. */
    private static final int MAX_WAITS_FOR_END = 100;

    @NonNull
    protected final MediaMuxerWrapper mMuxer;
    @Nullable
    protected final EncoderSync mEncoderSync;
    protected MediaCodec mEncoder;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    private long mLastPresentationTimeUs = 0;

    MediaEncoderBase(@NonNull MediaMuxerWrapper muxer, @Nullable EncoderSync encoderSync) {
        mMuxer = muxer;
        mEncoderSync = encoderSync;
    }

    public abstract boolean isVideoEncoder();

    public abstract void prepare();

    /** Ends the stream of an encoder fed through its input surface. */
    public void signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
    }

    /** The time of the last sample written, in microseconds. */
    public long getLastPresentationTimeUs() {
        return mLastPresentationTimeUs;
    }

    /** Writes the encoder's output to the muxer; true once the end of the stream came out. */
    public boolean drainEncoder(@NonNull DrainMode mode) {
        int waits = 0;
        while (true) {
            final int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                final MediaFormat format = mEncoder.getOutputFormat();
                mTrackIndex = mMuxer.addTrack(this, format);
            } else if (index >= 0) {
                final boolean end = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && mBufferInfo.size > 0 && mTrackIndex >= 0) {
                    final ByteBuffer data = mEncoder.getOutputBuffer(index);
                    mMuxer.writeSampleData(this, mTrackIndex, data, mBufferInfo);
                    mLastPresentationTimeUs = mBufferInfo.presentationTimeUs;
                }
                mEncoder.releaseOutputBuffer(index, false);
                if (end) {
                    return true;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (mode == DrainMode.AVAILABLE || ++waits >= MAX_WAITS_FOR_END) {
                    return false;
                }
            }
        }
    }

    @Override
    public void close() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mEncoder.release();
            mEncoder = null;
        }
    }
}
