package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.core.media.RecordingParams;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Encodes the frames drawn to its input surface, and the audio of its audio sources, into an MP4
 * file; the audio also goes to a file of its own at the extra audio source's path, where one is
 * given. The video encoder is drained on a thread of its own, the audio on the thread the audio
 * factory starts. The muxers start once every track has its format. When done, the listener is
 * told of each file written.
 */
public class MediaMuxerWrapper implements AudioEncoderThread.EncoderListener {
    private static final String TAG = "MediaMuxerWrapper";
    private static final long START_WAIT_MS = 1000;

    @Nullable
    private final MediaEncodingCompletedListener mCompletedListener;
    @NonNull
    private final AudioEncoderThreadFactory mAudioThreadFactory;
    @NonNull
    private final String mPath;
    @NonNull
    private final AudioEncodeData mAudioEncodeData;
    @Nullable
    private final EncoderSync mEncoderSync;
    @Nullable
    private final MediaFormat mVideoFormat;
    @NonNull
    private final Size mSize;
    private final boolean mUseHevc;
    private final CountDownLatch mAudioFinished = new CountDownLatch(1);

    private MediaMuxer mMuxer;
    @Nullable
    private MediaMuxer mAudioMuxer;
    private int mAudioMuxerTrack = -1;
    private MediaEncoderVideo mVideoEncoder;
    @Nullable
    private MediaEncoderAudio mAudioEncoder;
    @Nullable
    private AudioEncoderThread mAudioThread;
    private HandlerThread mVideoThread;
    private Handler mVideoHandler;
    private int mTracksPending;
    private boolean mStarted = false;
    private volatile boolean mStopped = false;
    private volatile boolean mVideoFailed = false;

    /**
     * @param timeOffsetNs  not used (callers pass 0)
     * @param speed         not used (callers pass 1)
     * @param videoFormat   the video encoder's format; null makes one from the size
     */
    public MediaMuxerWrapper(@Nullable MediaEncodingCompletedListener completedListener,
                             @NonNull AudioEncoderThreadFactory audioThreadFactory,
                             @NonNull String path,
                             @NonNull AudioEncodeData audioEncodeData,
                             @Nullable EncoderSync encoderSync,
                             long timeOffsetNs,
                             float speed,
                             @Nullable MediaFormat videoFormat,
                             @NonNull Size size,
                             boolean useHevc) {
        mCompletedListener = completedListener;
        mAudioThreadFactory = audioThreadFactory;
        mPath = path;
        mAudioEncodeData = audioEncodeData;
        mEncoderSync = encoderSync;
        mVideoFormat = videoFormat;
        mSize = size;
        mUseHevc = useHevc;
    }

    /** Makes the muxers and encoders; the input surface is ready after this. */
    public void prepare() throws IOException {
        mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mVideoEncoder = new MediaEncoderVideo(this, mEncoderSync, mVideoFormat, mSize,
                RecordingParams.getVideoFrameRate(), mUseHevc);
        mVideoEncoder.prepare();
        mTracksPending = 1;
        try {
            if (!mAudioEncodeData.isEmpty()) {
                mAudioEncoder = new MediaEncoderAudio(this);
                mAudioEncoder.prepare();
                mTracksPending++;
                final Uri extraAudio = mAudioEncodeData.getExtraAudioSourceUri();
                if (!Uri.EMPTY.equals(extraAudio) && extraAudio.getPath() != null) {
                    mAudioMuxer = new MediaMuxer(extraAudio.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (mAudioEncoder != null) {
                mAudioEncoder.close();
            }
            mVideoEncoder.close();
            mMuxer.release();
            throw e;
        }
    }

    @NonNull
    public Surface getInputSurface() {
        return mVideoEncoder.getInputSurface();
    }

    public void startRecording() {
        mVideoThread = new HandlerThread("VideoEncoder");
        mVideoThread.start();
        mVideoHandler = new Handler(mVideoThread.getLooper());
        if (mAudioEncoder != null) {
            mAudioThread = mAudioThreadFactory.startAndGet(mAudioEncoder, this);
        }
    }

    /** A frame was drawn to the input surface: its output is written on the encoder's thread. */
    public void frameAvailableSoon() {
        if (mStopped || mVideoFailed) {
            throw new IllegalStateException("Video encoding is " + (mStopped ? "stopped" : "failed"));
        }
        if (mEncoderSync != null) {
            mEncoderSync.setEncodingStarted();
        }
        mVideoHandler.post(() -> mVideoEncoder.drainEncoder(MediaEncoderBase.DrainMode.AVAILABLE));
    }

    /** The video failed: no more frames are taken, and the file is reported as failed. */
    public void onVideoEncodingFailed() {
        mVideoFailed = true;
    }

    /** Blocks until the audio thread has encoded all its audio. */
    public void waitForAudioFinished() {
        if (mAudioThread == null) {
            return;
        }
        try {
            mAudioFinished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onAudioEncodingFinished() {
        mAudioFinished.countDown();
    }

    /** Ends the streams; the rest of the video is written on its thread. */
    public void stopRecording() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mVideoHandler.post(() -> {
            try {
                mVideoEncoder.signalEndOfInputStream();
                mVideoEncoder.drainEncoder(MediaEncoderBase.DrainMode.UNTIL_END_OF_STREAM);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Video encoder did not end its stream", e);
                mVideoFailed = true;
            }
            mVideoEncoder.close();
        });
        mVideoThread.quitSafely();
        if (mAudioThread != null) {
            mAudioThread.requestStop();
        }
    }

    /** Blocks until the files are written, then tells the listener. */
    public void waitForFinish() {
        try {
            mVideoThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (mAudioThread != null) {
            mAudioThread.join();
        }
        final long durationUs;
        final Throwable error;
        synchronized (this) {
            durationUs = Math.max(mVideoEncoder.getLastPresentationTimeUs(),
                    mAudioEncoder != null ? mAudioEncoder.getLastPresentationTimeUs() : 0);
            error = finishMuxer(mMuxer, mVideoFailed);
            if (mAudioMuxer != null) {
                final Throwable audioError = finishMuxer(mAudioMuxer, false);
                if (mCompletedListener != null) {
                    mCompletedListener.onMediaEncodingCompleted(
                            new File(mAudioEncodeData.getExtraAudioSourceUri().getPath()), durationUs, audioError);
                }
            }
        }
        if (mCompletedListener != null) {
            mCompletedListener.onMediaEncodingCompleted(new File(mPath), durationUs, error);
        }
    }

    @Nullable
    private Throwable finishMuxer(@NonNull MediaMuxer muxer, boolean failed) {
        Throwable error = failed ? new IllegalStateException("Video encoding failed") : null;
        try {
            if (mStarted) {
                muxer.stop();
            } else if (error == null) {
                error = new IllegalStateException("Nothing was encoded");
            }
        } catch (IllegalStateException e) {
            error = e;
        }
        muxer.release();
        return error;
    }

    synchronized int addTrack(@NonNull MediaEncoderBase encoder, @NonNull MediaFormat format) {
        final int track = mMuxer.addTrack(format);
        if (!encoder.isVideoEncoder() && mAudioMuxer != null) {
            mAudioMuxerTrack = mAudioMuxer.addTrack(format);
        }
        if (--mTracksPending == 0) {
            mMuxer.start();
            if (mAudioMuxer != null) {
                mAudioMuxer.start();
            }
            mStarted = true;
            notifyAll();
        }
        return track;
    }

    /** Samples that come before every track is known wait for the start (a second at most). */
    synchronized void writeSampleData(@NonNull MediaEncoderBase encoder, int track,
                                      @NonNull ByteBuffer data, @NonNull MediaCodec.BufferInfo info) {
        if (!mStarted) {
            try {
                wait(START_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!mStarted) {
            Log.w(TAG, "Sample dropped: the muxer has not started");
            return;
        }
        if (!encoder.isVideoEncoder() && mAudioMuxer != null) {
            mAudioMuxer.writeSampleData(mAudioMuxerTrack, data.duplicate(), info);
        }
        mMuxer.writeSampleData(track, data, info);
    }
}
