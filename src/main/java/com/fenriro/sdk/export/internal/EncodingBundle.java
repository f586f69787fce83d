/*
 * Owns one export's muxer wrapper and the EGL window surface over its input surface. The
 * constructor creates and prepares the muxer, wraps its surface, starts recording and makes the
 * surface current, so frames can be drawn as soon as it returns. encodeFrame stamps and swaps each
 * drawn frame and then signals the muxer, and finish waits for audio, stops recording and waits
 * for completion. Encoding errors go to a single optional listener, which finish clears first.
 */
package com.fenriro.sdk.export.internal;

import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;

import java.io.IOException;

class EncodingBundle {

    private final MediaMuxerWrapper mMedia;
    private final WindowSurface mInputSurface;
    @Nullable
    private EncodingErrorListener mErrorListener;

    public EncodingBundle(@NonNull String path, @NonNull AudioEncoderThreadFactory audioEncoderThreadFactory, @NonNull AudioEncodeData audioEncodeData, @NonNull EglCore egl, @Nullable MediaFormat audioFormat, @NonNull ExportParams params, @NonNull MediaEncodingCompletedListener mediaEncodingCompletedListener) throws Exception {
        // A successful completion is forwarded only when the finished media's path equals the
        // extra audio source URI's path, and other completions are dropped. An error goes to
        // whichever listener is set at that moment, if any.
        MediaEncodingCompletedListener exportMediaEncodingCompletedListener = (media, durationUs, error) -> {
            if (error == null) {
                if (media.getAbsolutePath().equals(audioEncodeData.getExtraAudioSourceUri().getPath()))
                    mediaEncodingCompletedListener.onMediaEncodingCompleted(media, durationUs, null);
            } else {
                if (mErrorListener != null) {
                    mErrorListener.onEncodingErrorOccurred(error);
                }
            }
        };

        MediaMuxerWrapper media;
        try {
            media = new MediaMuxerWrapper(
                    exportMediaEncodingCompletedListener,
                    audioEncoderThreadFactory,
                    path,
                    audioEncodeData,
                    null,
                    0L,
                    1.0F,
                    audioFormat,
                    params.getSize(),
                    params.getUseHevcIfPossible()
            );
            media.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            egl.release();
            throw new IOException();
        }
        mMedia = media;
        mInputSurface = new WindowSurface(egl, media.getInputSurface(), true);
        // Recording starts before the surface is made current, so the first drawn frame already
        // lands in a running encoder.
        mMedia.startRecording();
        mInputSurface.makeCurrent();
    }

    public void encodeFrame(long timeNs) {
        // The timestamp must be set before swapBuffers, because the swap submits the frame to the
        // encoder with that time.
        mInputSurface.setPresentationTime(timeNs);
        mInputSurface.swapBuffers();
        try {
            mMedia.frameAvailableSoon();
        } catch (IllegalStateException e) {
            // The encoder or the media muxer has failed: mark video encoding as failed
            // and report the error to the listener.
            mMedia.onVideoEncodingFailed();
            if (mErrorListener != null) {
                mErrorListener.onEncodingErrorOccurred(e);
            }
        }
    }

    public void finish() {
        // Clearing the listener first means errors raised while shutting down no longer reach the
        // export work.
        mErrorListener = null;
        // Shutdown order is: wait for audio, then stop recording, then wait for the muxer to
        // finish.
        mMedia.waitForAudioFinished();
        mMedia.stopRecording();
        mMedia.waitForFinish();
    }

    public void makeSurfaceCurrent() {
        mInputSurface.makeCurrent();
    }

    public void setErrorListener(EncodingErrorListener errorListener) {
        mErrorListener = errorListener;
    }
}
