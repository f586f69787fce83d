/*
 * Encodes the frames drawn to an encoder input surface, plus optional microphone audio, into an
 * MP4 through one MediaMuxer. Calls go in this order: constructor, prepare, getInputSurface,
 * startRecording, then stopRecording and waitForFinish. Each drain thread registers its track
 * through addTrack, which starts the muxer once no track is pending and wakes threads waiting in
 * writeSample. This object's monitor guards the muxer and its counters. A stop signals end of
 * stream, the threads release their codecs, and waitForFinish joins them before closing the muxer.
 */
package com.fenriro.sdk.internal.encoding;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.internal.renderer.RenderHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the frames drawn to its input surface, and audio, into an MP4 file. Audio mode: 0 none,
 * 1 the microphone, 3 external (a subclass writes encoded samples to mExternalAudioTrackIndex).
 * The muxer starts once every track has its format; each encoder is drained on its own thread,
 * and output made while paused is dropped.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";
    public static final int AUDIO_MODE_MICROPHONE = 1;
    public static final int AUDIO_MODE_EXTERNAL = 3;
    /**
     * Ten milliseconds: the wait of every dequeue call, and each wait slice in writeSample.
     */
    private static final long TIMEOUT_US = 10_000;
    /** Empty waits after the stop before a drain gives up on an end of stream that doesn't come. */
    private static final int MAX_WAITS_AFTER_STOP = 50;

    protected final MediaMuxer mMediaMuxer;
    /** How many tracks were added when the muxer started; 0 before. */
    protected int mStartedCount = 0;
    /**
     * Muxer index of the external audio track. It stays -1 unless prepare adds one in mode 3.
     */
    protected int mExternalAudioTrackIndex = -1;
    /**
     * Set by the microphone thread to the timestamp of its last queued buffer.
     */
    protected long mAudioPresentationTimeUsLast = 0;

    private final int mAudioMode;
    private final long mStartTimeNs;
    private final MediaFormat mVideoFormat;
    @Nullable
    private final MediaFormat mExternalAudioFormat;
    @Nullable
    private final EncoderSync mEncoderSync;
    private final List<Thread> mThreads = new ArrayList<>();
    /**
     * Tracks that have yet to report an output format; the muxer starts when this drops to zero.
     */
    private int mTracksPending;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecord;
    private Surface mInputSurface;
    /**
     * These flags are read on the drain and microphone threads, hence volatile.
     */
    private volatile boolean mPaused = false;
    private volatile boolean mStopRequested = false;
    private long mPauseStartNs = 0;
    /**
     * Total time spent paused, subtracted from microphone timestamps.
     */
    private long mPausedNs = 0;

    /**
     * @param startTimeNs   System.nanoTime() the recording counts from
     * @param videoFormat   the video encoder's format
     * @param audioFormat   the external audio track's format (audio mode 3)
     */
    public MediaMuxerWrapper(@Nullable RenderHandler renderHandler,
                             @Nullable RecordingListenerHandler recordingListenerHandler,
                             @NonNull String filePath,
                             int audioMode,
                             @Nullable EncoderSync encoderSync,
                             long startTimeNs,
                             float playbackSpeed,
                             int videoWidth,
                             int videoHeight,
                             @Nullable MediaFormat videoFormat,
                             @Nullable MediaFormat audioFormat) throws IOException {
        mMediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mAudioMode = audioMode;
        mEncoderSync = encoderSync;
        mStartTimeNs = startTimeNs;
        // Without a given format, one is built from the width and height.
        mVideoFormat = videoFormat != null ? videoFormat : RecordingParams.getVideoFormat(videoWidth, videoHeight);
        mExternalAudioFormat = audioFormat;
    }

    /** Makes the encoders; the video encoder's input surface is ready after this. */
    @SuppressLint("MissingPermission")
    public void prepare() throws IOException {
        mTracksPending = 1;
        mVideoEncoder = MediaCodec.createEncoderByType(mVideoFormat.getString(MediaFormat.KEY_MIME));
        mVideoEncoder.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();
        if (mAudioMode == AUDIO_MODE_MICROPHONE) {
            final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    RecordingParams.getAudioSampleRate(), RecordingParams.getChannelCount());
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // AAC-LC at 128 kbit/s, with the sample rate and channels from RecordingParams.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
            mAudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
            // The capture buffer is twice the minimum the platform reports for these settings.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordingParams.getAudioSampleRate(),
                    RecordingParams.getChannelConfig(), RecordingParams.getAudioFormatEncoding(),
                    AudioRecord.getMinBufferSize(RecordingParams.getAudioSampleRate(),
                            RecordingParams.getChannelConfig(), RecordingParams.getAudioFormatEncoding()) * 2);
            // The microphone is a second pending track, so the muxer waits for both formats.
            mTracksPending++;
        } else if (mAudioMode == AUDIO_MODE_EXTERNAL && mExternalAudioFormat != null) {
            // The external track is added straight to the muxer before the start and is not
            // counted as pending, so its index comes before the video's.
            mExternalAudioTrackIndex = mMediaMuxer.addTrack(mExternalAudioFormat);
        }
    }

    @NonNull
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** Starts draining the encoders (and reading the microphone). */
    public void startRecording() {
        startThread("VideoDrain", () -> drain(mVideoEncoder, true));
        // Microphone mode gets two more threads: one feeds captured audio into the encoder and one
        // drains it.
        if (mAudioEncoder != null) {
            startThread("AudioRecord", this::recordMicrophone);
            startThread("AudioDrain", () -> drain(mAudioEncoder, false));
        }
    }

    private void startThread(String name, Runnable runnable) {
        final Thread thread = new Thread(runnable, name);
        mThreads.add(thread);
        thread.start();
    }

    /** A frame was drawn to the input surface; the drain thread takes its output as it comes. */
    public void frameAvailableSoon() {
        // Throws once stopRecording was called; otherwise it does nothing.
        if (mStopRequested) {
            throw new IllegalStateException("recording is stopped");
        }
    }

    public void setPause(boolean pause) {
        if (pause && !mPaused) {
            mPauseStartNs = System.nanoTime();
        } else if (!pause && mPaused) {
            // Example: a pause from 4 s to 6 s adds 2 s, so later microphone timestamps run 2 s
            // behind the wall time since start.
            mPausedNs += System.nanoTime() - mPauseStartNs;
        }
        mPaused = pause;
    }

    /** Ends the streams; the drain threads write what is left and then close the file. */
    public void stopRecording() {
        // Set first, so the microphone thread queues its end of stream and the drain threads start
        // counting empty waits.
        mStopRequested = true;
        if (mVideoEncoder != null) {
            // Ends the surface input; the video drain stops at the end-of-stream buffer that
            // follows.
            mVideoEncoder.signalEndOfInputStream();
        }
    }

    /** Blocks until the file is written. */
    public void waitForFinish() {
        // All threads are joined before the muxer stops, so no sample is written after that.
        for (Thread thread : mThreads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        synchronized (this) {
            // A muxer that never started is only released, since MediaMuxer.stop throws when it
            // was not started.
            if (mStartedCount > 0) {
                mMediaMuxer.stop();
            }
            mMediaMuxer.release();
            // -1 keeps writeSample from writing to the released muxer.
            mStartedCount = -1;
        }
    }

    private synchronized int addTrack(MediaFormat format) {
        final int index = mMediaMuxer.addTrack(format);
        if (--mTracksPending == 0) {
            mMediaMuxer.start();
            // Holds the last added index plus one: with tracks at 0 and 1 this is 2.
            mStartedCount = index + 1;
            notifyAll();
        }
        return index;
    }

    private synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Waits in 10 ms slices until the muxer starts or a stop is requested. A sample still
        // waiting when the stop comes is dropped.
        while (mStartedCount == 0 && !mStopRequested) {
            try {
                wait(TIMEOUT_US / 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Skips the write when the muxer never started or is already closed (mStartedCount is -1).
        if (mStartedCount > 0 && !mPaused) {
            mMediaMuxer.writeSampleData(track, data, info);
        }
    }

    private void drain(MediaCodec encoder, boolean isVideo) {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        int waitsAfterStop = 0;
        while (true) {
            final int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder's format change gives this drain its muxer track index.
                track = addTrack(encoder.getOutputFormat());
            } else if (index >= 0) {
                final boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec-config buffers are skipped because their data travels in the format passed
                // to addTrack. Empty buffers, and buffers that come before a track exists, are
                // skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    final ByteBuffer data = encoder.getOutputBuffer(index);
                    if (isVideo && mEncoderSync != null) {
                        mEncoderSync.setVideoEncoded();
                    }
                    writeSample(track, data, info);
                }
                // Each buffer goes back to the encoder whether or not it was written.
                encoder.releaseOutputBuffer(index, false);
                if (end) {
                    break;
                }
            } else if (mStopRequested && index == MediaCodec.INFO_TRY_AGAIN_LATER
                    && ++waitsAfterStop >= MAX_WAITS_AFTER_STOP) {
                // After a stop, 50 empty waits of 10 ms each, about half a second, end the drain
                // even without an end-of-stream buffer.
                break;
            }
        }
        // Each drain thread stops and releases the encoder it drained.
        encoder.stop();
        encoder.release();
    }

    private void recordMicrophone() {
        mAudioRecord.startRecording();
        // A direct 4096-byte buffer; each read takes no more than the encoder's input buffer has
        // room for.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
        while (true) {
            final int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            final ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            buffer.clear();
            // After a stop nothing is read, and a negative read result counts as zero bytes.
            final int read = mStopRequested ? 0 : Math.max(0, mAudioRecord.read(buffer, Math.min(buffer.capacity(), input.remaining())));
            buffer.limit(read);
            input.put(buffer);
            // Example: 5 s after mStartTimeNs with 2 s paused, the buffer is stamped 3,000,000
            // microseconds.
            final long timeUs = (System.nanoTime() - mStartTimeNs - mPausedNs) / 1000;
            mAudioPresentationTimeUsLast = timeUs;
            // The pass that sees the stop queues an empty buffer flagged end of stream, which lets
            // the audio drain finish.
            mAudioEncoder.queueInputBuffer(index, 0, read, timeUs,
                    mStopRequested ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (mStopRequested) {
                break;
            }
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        Log.d(TAG, "microphone recording ended");
    }
}
