/*
 * Decodes a video track with MediaCodec, fed sample by sample from an extractor, and sends frames
 * either to a Surface or as ByteBuffers to a frame listener. play() lazily opens the extractor,
 * reports the duration range and frame rate, requests draw parameters and loads key-frame
 * timestamps, then creates and starts the codec, and finally runs the doExtract loop until end of
 * stream or requestStop. seekTo may be called from another thread: it stores a target that the
 * loop picks up at the top of each iteration, and a semaphore keeps storing a target apart from
 * handling it. clear() releases extractor and codec so the next play() rebuilds both.
 */
package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.media.MediaUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Semaphore;

import kotlin.ranges.LongRange;

public class AndroidMovieDecoder implements VideoDecoder, AudioDecoder {

    private static final String TAG = "AndroidMovieDecoder";

    // Video
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    @Nullable
    private final VideoDecoder.FormatListener mVideoDecoderFormatListener;
    @Nullable
    private final Surface mOutputSurface;
    @Nullable
    private final DecoderOutputSurface.SurfaceOutputLock mOutputSurfaceLock;
    @Nullable
    private final DecoderOutputSurface.TimestampRetriever mSurfaceTimestampRetriever;
    @Nullable
    private final DecoderOutputBuffer.FrameListener mVideoDecoderFrameListener;

    /**
     * Created in play() from the track format and refreshed whenever the codec reports an output
     * format change.
     */
    @Nullable
    private DecodeParams mVideoDecodeParams;

    private final Context mContext;
    private final Uri mSourceUri;
    /**
     * Timestamp of last decoded frame, this value changes only when new frame decoded
     */
    private volatile long mLatestDecodedPositionUs = -1;
    /**
     * Searched with Collections.binarySearch, so the list must be in ascending order.
     */
    private List<Long> mVideoKeyFrameTimestamps = new ArrayList<>();
    /**
     * -1 means no seek is pending.
     */
    private volatile long mSeekPositionUs = -1;

    @Nullable
    private MediaCodec mDecoder = null;
    @Nullable
    private FFmpegMediaExtractor mExtractor;

    /**
     * Its last value is the upper bound every seek target is clamped to.
     */
    @Nullable
    private LongRange mVideoDurationRange;

    /**
     * Guards access to {@link #mSeekPositionUs}
     */
    @NonNull
    private final Semaphore mSeekPositionSemaphore = new Semaphore(1);

    /**
     * Set by client to stop this decoder
     */
    private volatile boolean mIsStopRequested;

    /**
     * The audio-related arguments and videoOnly are not stored.
     */
    private AndroidMovieDecoder(@NonNull Context context, @NonNull Uri sourceUri, @Nullable DecoderOutputConfig config, @Nullable VideoDecoder.FormatListener videoDecoderFormatListener, @Nullable AudioDecoder.FormatListener audioFormatListener, @Nullable AudioDecoder.FrameListener audioFrameListener, @Nullable AudioDecoder.Format audioFormat, boolean videoOnly) {
        mContext = context;
        mSourceUri = sourceUri;
        mVideoDecoderFormatListener = videoDecoderFormatListener;
        // The config type picks the output mode: a surface config fills the surface, lock and
        // timestamp fields, a buffer config fills the frame listener, and anything else leaves all
        // four null so decoded frames are only released.
        if (config instanceof DecoderOutputSurface) {
            DecoderOutputSurface surface = (DecoderOutputSurface) config;
            mOutputSurface = surface.getSurface();
            mOutputSurfaceLock = surface.getLock();
            mSurfaceTimestampRetriever = surface.getTimestampRetriever();
            mVideoDecoderFrameListener = null;
        } else if (config instanceof DecoderOutputBuffer) {
            mVideoDecoderFrameListener = ((DecoderOutputBuffer) config).getCallback();
            mOutputSurface = null;
            mSurfaceTimestampRetriever = null;
            mOutputSurfaceLock = null;
        } else {
            mVideoDecoderFrameListener = null;
            mOutputSurface = null;
            mSurfaceTimestampRetriever = null;
            mOutputSurfaceLock = null;
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void doExtract(FFmpegMediaExtractor extractor, MediaCodec decoder) throws InterruptedException, BrokenBarrierException {
        boolean inputDone = false;
        boolean outputDone = false;
        while (!outputDone && !mIsStopRequested) {
            // Check if we were requested to seek
            if (mSeekPositionUs != -1) {
                // Wait if we performing seek to prevent concurrency access to MediaExtractor and MediaCodec
                mSeekPositionSemaphore.acquireUninterruptibly();
                try {
                    // Requested position is clamped to the end of the media range
                    final long seekPositionVUs = Math.min(mSeekPositionUs, mVideoDurationRange.getLast());
                    // Skip the seek only when moving forward within the key-frame range already being decoded
                    boolean assertFrameIsInSameKeyFrameRange = false;
                    if (mLatestDecodedPositionUs < seekPositionVUs && !mVideoKeyFrameTimestamps.isEmpty()) {
                        // binarySearch returns the match index or minus the insertion point minus
                        // one. With keys [0, 2_000_000, 4_000_000], a latest frame at 2_500_000
                        // gives -3 and a target of 3_500_000 also gives -3, so no seek is made and
                        // decoding simply runs forward to the target; a target of 4_000_000 gives
                        // 2 and forces a seek.
                        final int seekKeyFrameIndex = Collections.binarySearch(mVideoKeyFrameTimestamps, seekPositionVUs);
                        final int currentKeyFrameIndex = Collections.binarySearch(mVideoKeyFrameTimestamps, mLatestDecodedPositionUs);
                        assertFrameIsInSameKeyFrameRange = seekKeyFrameIndex == currentKeyFrameIndex;
                    }
                    // Seeking backward, or when no key frames are known, always takes this branch;
                    // the flush drops queued codec buffers and inputDone is reset so feeding
                    // resumes after an earlier end of stream.
                    if (!assertFrameIsInSameKeyFrameRange) {
                        extractor.seekTo(seekPositionVUs);
                        decoder.flush();
                        inputDone = false;
                    }
                    // Notify host that we reached new position
                    mVideoDecoderFormatListener.onSeekPerformed(mSeekPositionUs);
                    // Cleared while holding the semaphore, so a concurrent seekTo waits and its
                    // new target is not lost.
                    mSeekPositionUs = -1;
                } finally {
                    mSeekPositionSemaphore.release();
                }
            }
            if (!inputDone) {
                // Try to process one input
                int inputBufIndex = decoder.dequeueInputBuffer(0);
                // A negative index means no input buffer is free yet; the next pass tries again.
                if (inputBufIndex >= 0) {
                    final ByteBuffer inputBuf = decoder.getInputBuffer(inputBufIndex);
                    if (inputBuf != null) {
                        // Fill input buffer with the retrieved data and queue it to get processed
                        // extractor will return a negative value when no sample is available (EOF)
                        int sampleSize = extractor.readSampleData(inputBuf);
                        if (sampleSize < 0) {
                            // We failed to retrieve data, end of stream occurred, queue an input
                            // buffer with end of stream flag
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // We retrieved data successfully, queue input buffer
                            decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            // Advance media extractor to next chunk of media data
                            extractor.advance();
                        }
                    }
                }
            }
            // Get output data if available and depending on was format already received
            int outputBufferIndex = decoder.dequeueOutputBuffer(mBufferInfo, 0);
            // On a format change the params are reloaded and the listener notified, and no frame
            // is handled in this pass; other negative codes are ignored.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                final MediaFormat mediaFormat = decoder.getOutputFormat();
                mVideoDecodeParams.loadMediaFormat(mediaFormat);

                mVideoDecoderFormatListener.onVideoFormatLoaded(mVideoDecodeParams);
            } else if (outputBufferIndex >= 0) {
                // The end-of-stream flag is read before handling, so the final buffer is still
                // released or delivered before the loop exits.
                outputDone = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                handleOutputData(decoder, outputBufferIndex);
            }
        }
    }

    @NonNull
    public static AndroidMovieDecoder getVideoDecoder(@NonNull Context context, @NonNull Uri sourceUri, @NonNull DecoderOutputConfig config, @NonNull VideoDecoder.FormatListener formatListener) {
        return new AndroidMovieDecoder(context, sourceUri, config, formatListener, null, null, null, true);
    }

    private void handleOutputData(@NonNull MediaCodec decoder, int outputBufferIndex) throws InterruptedException, BrokenBarrierException {
        // Zero-size buffers, such as an empty end-of-stream buffer, are released without being
        // rendered or delivered.
        boolean render = mBufferInfo.size != 0;
        if (mOutputSurface != null) {
            if (render) {
                // The timestamp is published under the lock before rendering, so the surface
                // consumer can match the arriving frame to it; the call then blocks in
                // awaitFrameReceive.
                mOutputSurfaceLock.lock();

                mLatestDecodedPositionUs = mBufferInfo.presentationTimeUs;
                mSurfaceTimestampRetriever.setLatestFrameTimestampUs(mLatestDecodedPositionUs);
                // Render output to given surface
                decoder.releaseOutputBuffer(outputBufferIndex, true /* surface rendering */);

                mOutputSurfaceLock.awaitFrameReceive();
            } else {
                decoder.releaseOutputBuffer(outputBufferIndex, false);
            }
        } else {
            // Notify frame listener if we can, rather than rendering output to given surface
            try {
                ByteBuffer outputBuffer = decoder.getOutputBuffer(outputBufferIndex);
                if (render && outputBuffer != null) {
                    // The listener gets the buffer only if it holds at least one full frame of
                    // getNormalDataSize bytes; the index is then not released here and comes back
                    // through releaseBuffer.
                    if (mVideoDecoderFrameListener != null && outputBuffer.remaining() >= mVideoDecodeParams.getNormalDataSize()) {
                        mVideoDecoderFrameListener.onVideoBufferDecoded(mVideoDecodeParams, outputBufferIndex, outputBuffer, mBufferInfo.presentationTimeUs, mBufferInfo.flags);
                    } else {
                        decoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    // The position advances even when the frame was too small and dropped.
                    mLatestDecodedPositionUs = mBufferInfo.presentationTimeUs;
                } else {
                    // Release the buffer back to the decoder
                    decoder.releaseOutputBuffer(outputBufferIndex, render /* surface rendering */);
                }

            } catch (Exception ex) {
                Log.e(TAG, " MOVIE.PLAYER onBufferDecoded VIDEO =  ERROR = " + ex.getMessage());
            }
        }
    }

    @Override
    public void clear() {
        // Fields are nulled so the next play() recreates extractor and codec from scratch.
        try {
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }

            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error while releasing decoder", e);
        }
    }

    @NonNull
    @Override
    public MediaDecoder.PlayResult play() {
        // Resets the stop flag so an earlier requestStop does not end this run.
        mIsStopRequested = false;

        if (mExtractor == null) {
            try {
                // Compared by reference with Uri.EMPTY.
                if (mSourceUri == Uri.EMPTY) {
                    throw new FileNotFoundException("Unable to read " + mSourceUri);
                }

                mExtractor = FFmpegMediaExtractor.getInstance(mContext, mSourceUri, true);
                if (mExtractor == null) {
                    throw new IOException("Failed to instantiate extractor");
                }

                final MediaFormat mediaFormat = mExtractor.getTrackFormat();

                mVideoDurationRange = MediaFrameTimestampsProvider.getRangeFor(mSourceUri, mExtractor);

                // Defaults to 30 when the format has no frame rate or extraction returns -1; a
                // fractional rate is truncated, so 29.97 becomes 29.
                int videoFrameRate = 30;
                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    final float frameRate = MediaUtils.extractMediaFrameRate(mediaFormat);
                    if (frameRate != -1) {
                        videoFrameRate = (int) frameRate;
                    }
                }
                mVideoDecoderFormatListener.onMetaReceived(mVideoDurationRange, videoFrameRate);

                VideoDecoder.FormatListener.FormatDrawParams drawParams = mVideoDecoderFormatListener.requestDrawParams();
                mVideoDecodeParams = new DecodeParams(mediaFormat, drawParams.getDrawParams(), drawParams.getDrawSize());
                mVideoKeyFrameTimestamps = MediaFrameTimestampsProvider.getKeyFramesFor(mSourceUri, mExtractor);
            } catch (IOException e) {
                Log.w(TAG, "Error!", e);
                mExtractor = null;
                return MediaDecoder.PlayResult.FAILED;
            }
        }

        if (mDecoder == null) {
            try {
                // Create decoder from media format
                final MediaFormat mediaFormat = mExtractor.getTrackFormat();
                mDecoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
                // In buffer mode the codec is asked for semi-planar YUV output.
                if (mOutputSurface == null) {
                    // Decode to buffers as 0x15 - COLOR_FormatYUV420SemiPlanar
                    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                }

                // A null surface makes the codec produce ByteBuffers instead of rendering.
                mDecoder.configure(mediaFormat, mOutputSurface, null, 0);
                mDecoder.start();
            } catch (IOException | MediaCodec.CodecException e) {
                Log.w(TAG, "Error!", e);
                // A codec that was created but failed to configure or start is released before
                // being dropped.
                if (mDecoder != null) {
                    mDecoder.release();
                }
                mDecoder = null;
                return MediaDecoder.PlayResult.FAILED;
            }
        }

        // Any exception from the loop yields FAILED while extractor and codec are kept, so a later
        // play() continues with them.
        try {
            doExtract(mExtractor, mDecoder);
        } catch (Exception e) {
            Log.w(TAG, "Error!", e);
            return MediaDecoder.PlayResult.FAILED;
        }

        // Returned both at end of stream and after a stop request.
        return MediaDecoder.PlayResult.FINISHED;
    }

    @Override
    public void releaseBuffer(int index) {
        // -1 is ignored.
        if (index == -1) {
            return;
        }
        if (mDecoder != null) {
            // Releases an output buffer previously handed to the frame listener, with the render
            // flag set.
            mDecoder.releaseOutputBuffer(index, true);
        }
    }

    /**
     * Request end of decoding. The decoding loop stops at its next iteration.
     */
    @Override
    public void requestStop() {
        mIsStopRequested = true;
    }

    @Override
    public void seekTo(long seekPositionUs) {
        // The semaphore is held only to store the value; if the loop is mid-seek the caller blocks
        // until that seek finishes, and the latest stored target wins.
        mSeekPositionSemaphore.acquireUninterruptibly();
        mSeekPositionUs = seekPositionUs;
        mSeekPositionSemaphore.release();
    }
}
