/*
 * Encodes rendered OpenGL frames into a video file while tracking a STOPPED, IN_PROGRESS or PAUSED
 * state and reporting each change to an optional listener. initializeMuxerAndSurface builds a
 * MediaMuxerWrapper for the output file and wraps its input surface in a WindowSurface. Because
 * the file path comes from startRecording, the output file must already be set when it runs. The
 * first frameAvailable after startRecording starts the muxer, and each frame is then stamped with
 * its time minus all paused time. stopRecording releases the muxer and surface, so another
 * recording needs a new initialization.
 */
package com.fenriro.sdk.video;

import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.player.VerifyCloseable;

import java.io.File;
import java.io.IOException;

/**
 * Class for recording a video stream to a file {@link VideoFileRecorder#startRecording(File)}
 * - OpenGL rendering surface is used as input, so call {@link VideoFileRecorder#initializeMuxerAndSurface(EglCore, Size)} first
 * - {@link VideoFileRecorder} encodes the frame and saves it to the file if the
 * recording state is {@link RecordingState#IN_PROGRESS}
 * - {@link VideoFileRecorder#pauseRecording()} can be used to pause encoding
 * - {@link VideoFileRecorder#stopRecording()} can be used to stop recording and encoder
 */
public class VideoFileRecorder extends VerifyCloseable implements IVideoRecorder {
    public interface IRecordingStateChangedListener {
        void onStateChanged(RecordingState state);
    }

    /**
     * Starts STOPPED; only startRecording leaves that state, and only stopRecording returns to it.
     */
    private RecordingState mRecordingState = RecordingState.STOPPED;
    /**
     * Set by startRecording and cleared by the first frameAvailable that finds a muxer, or by
     * stopRecording, so the muxer is started once per recording.
     */
    private boolean mNeedToStartRecording = false;
    private boolean mRecordAudio = false;

    /**
     * System.nanoTime() taken at muxer preparation, also handed to the muxer as its base time.
     */
    private long mRecordBaseFrame;
    /**
     * Total nanoseconds spent paused, accumulated by resumeRecording and subtracted from every
     * frame time.
     */
    private long mRecordSkipTime;
    private long mRecordPauseTimeStamp;
    private File mOutputFile;
    private IRecordingStateChangedListener mRecordingStateChangedListener;
    private MediaMuxerWrapper mMuxer;
    private WindowSurface mFrameRenderingSurface;

    public VideoFileRecorder() {
        this("VideoFileRecorder");
    }

    public VideoFileRecorder(String tag) {
        super(tag);
    }

    @Override
    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    public void setRecordingStateChangedListener(IRecordingStateChangedListener listener) {
        mRecordingStateChangedListener = listener;
    }

    /**
     * Runs the listener synchronously on the calling thread, after the state field has been
     * updated.
     */
    private void onRecordingStateChanged() {
        if (mRecordingStateChangedListener != null) {
            mRecordingStateChangedListener.onStateChanged(mRecordingState);
        }
    }

    @Override
    public void close() {
        // Stopping first lets the muxer finish writing before the base class close runs.
        stopRecordingAndWaitForFinish();
        super.close();
    }

    /**
     * Notify recorder that there is a new frame.
     */
    public void frameAvailable(long timeStampNs) {
        // recording is started on the first frame after startRecording()
        if (mNeedToStartRecording && mMuxer != null) {
            mMuxer.startRecording();
            mNeedToStartRecording = false;
        }
        if (mMuxer != null && mRecordingState == RecordingState.IN_PROGRESS) {
            // base + (ts - base) - skip equals ts - skip. With ts at 9,000,000,000 ns and
            // 2,000,000,000 ns of pauses, the frame is stamped 7,000,000,000 ns, so the file shows
            // no gap for the pause.
            mFrameRenderingSurface.setPresentationTime(mRecordBaseFrame + (timeStampNs - mRecordBaseFrame) - mRecordSkipTime);
            // Binds the encoder's EGL surface as current, so GL rendering after this call targets
            // it.
            mFrameRenderingSurface.makeCurrent();
            if (mMuxer != null) {
                mMuxer.frameAvailableSoon();
            }
        }
    }

    /**
     * Start saving video frames to file.
     * If the pause method is called, frames will not be saved during the pause
     *
     * @param outputFile - file to save video
     */
    @Override
    @CallSuper
    public void startRecording(File outputFile) {
        if (mRecordingState == RecordingState.STOPPED) {
            mNeedToStartRecording = true;  // the muxer is started from frameAvailable()
            mOutputFile = outputFile;
            // The state moves to IN_PROGRESS at once, before any frame has been encoded.
            mRecordingState = RecordingState.IN_PROGRESS;
            onRecordingStateChanged();
        } else {
            Log.w(mTag, "Recording is already in progress");
        }
    }

    @Override
    @CallSuper
    public void pauseRecording() {
        RecordingState state = getRecordingState();
        if (state == RecordingState.STOPPED) {
            Log.w(mTag, "Recording is not started");
        } else if (state == RecordingState.IN_PROGRESS) {
            // The muxer is paused before the state changes; frameAvailable also stops stamping
            // frames while PAUSED.
            mMuxer.setPause(true);
            mRecordingState = RecordingState.PAUSED;
            onRecordingStateChanged();
            // Start of the pause, later subtracted on resume.
            mRecordPauseTimeStamp = System.nanoTime();
        } else {
            Log.w(mTag, "Recording is already paused");
        }
    }

    @Override
    @CallSuper
    public void resumeRecording() {
        RecordingState state = getRecordingState();
        if (state == RecordingState.STOPPED) {
            Log.w(mTag, "Recording is not started");
        } else if (state == RecordingState.PAUSED) {
            mMuxer.setPause(false);
            mRecordingState = RecordingState.IN_PROGRESS;
            onRecordingStateChanged();
            // Adds this pause's length: pausing at 10 s and resuming at 12 s on the nanoTime clock
            // adds 2,000,000,000 ns.
            mRecordSkipTime += System.nanoTime() - mRecordPauseTimeStamp;
        } else {
            Log.w(mTag, "Recording is not paused");
        }
    }

    /**
     * Stop recording.
     */
    @Override
    @CallSuper
    public void stopRecording() {
        // Cleared even when already stopped, so a pending start cannot fire on a later frame.
        mNeedToStartRecording = false;
        if (getRecordingState() == RecordingState.STOPPED) {
            Log.w(mTag, "Recording is not started");
        } else {
            if (mMuxer != null) {
                mMuxer.stopRecording();
            }
            // The muxer and surface are dropped, so frameAvailable does nothing until
            // initializeMuxerAndSurface runs again.
            mMuxer = null;
            mRecordingState = RecordingState.STOPPED;
            onRecordingStateChanged();
            if (mFrameRenderingSurface != null) {
                mFrameRenderingSurface.release();
            }
            mFrameRenderingSurface = null;
        }
    }

    /**
     * Stop recording and wait until the muxer has finished.
     */
    @Override
    @CallSuper
    public void stopRecordingAndWaitForFinish() {
        // Captured before stopRecording clears the field, so the muxer being stopped can still be
        // waited on afterwards.
        final MediaMuxerWrapper muxerToFinish = mMuxer;
        if (getRecordingState() != RecordingState.STOPPED) {
            stopRecording();
        }
        if (muxerToFinish != null) {
            //we should wait, until muxer is finished encoding
            muxerToFinish.waitForFinish();
        }
    }

    public void initializeMuxerAndSurface(@NonNull EglCore eglCore, Size videoFileSize) {
        prepareVideoRecorder(videoFileSize);
        // Null here means preparation failed and no earlier muxer remains; the recorder then has
        // no surface to render to.
        if (mMuxer == null) {
            Log.e(mTag, "Muxer is not created");
            return;
        }
        // Wraps the encoder's input surface for the given EGL context; getRenderingSurface hands
        // this out for drawing.
        mFrameRenderingSurface = new WindowSurface(eglCore, mMuxer.getInputSurface(), true);
    }

    private void prepareVideoRecorder(Size videoFileSize) {
        try {
            // Timing is reset on each preparation, so pauses from a previous recording are not
            // subtracted again.
            mRecordBaseFrame = System.nanoTime();
            mRecordSkipTime = 0;
            mRecordPauseTimeStamp = 0;
            MediaFormat mediaFormat = RecordingParams.getVideoFormat(videoFileSize.getWidth(), videoFileSize.getHeight());
            // The audio setting is passed as 1 or 0, so recordAudioFromMicrophone must be called
            // before this to take effect.
            MediaMuxerWrapper muxer = new MediaMuxerWrapper(null, null,
                    mOutputFile.getPath(), mRecordAudio ? 1 : 0, null, mRecordBaseFrame,
                    1.f, videoFileSize.getWidth(), videoFileSize.getHeight(), mediaFormat, null);
            muxer.prepare();
            // Assigned only after prepare succeeds; on IOException the error is logged and mMuxer
            // keeps its previous value.
            mMuxer = muxer;
        } catch (IOException e) {
            Log.e(mTag, e.getMessage());
        }
    }

    public void recordAudioFromMicrophone(boolean recordAudio) {
        mRecordAudio = recordAudio;
    }

    /**
     * Null before initializeMuxerAndSurface and after stopRecording.
     */
    public WindowSurface getRenderingSurface() {
        return mFrameRenderingSurface;
    }
}
