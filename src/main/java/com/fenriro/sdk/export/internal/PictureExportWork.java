/*
 * Exports a still picture as a video segment. The constructor creates a GL texture and loads the
 * picture into it through the given loader and scaler. decode then steps through the segment at
 * the recording frame rate, reporting each position in milliseconds and passing it to the base
 * class's process, and every frame draws that same texture. An encoding error sets a volatile flag
 * that ends the loop, after which the texture is deleted and an ExportEncodingException is thrown.
 */
package com.fenriro.sdk.export.internal;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.slideshow.Scaler;
import com.fenriro.sdk.ve.slideshow.TextureLoader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class PictureExportWork extends BaseExportWork {

    public final long mDurationNs;
    private final int mTextureID;
    private final float[] mIdentity = new float[16];
    /**
     * Written by onEncodingErrorOccurred and read by the frame loop in decode, so it is volatile.
     */
    private volatile boolean mIsFailed = false;

    public PictureExportWork(@NonNull ExportParams params, int index, long timeOffsetNs,
                             long durationNs, @NonNull GLEffectsDrawer effects,
                             @NonNull EncodingBundle encoding,
                             @NonNull long[] timesDataNs,
                             @NonNull float[] speedData,
                             TextureLoader loader,
                             Scaler scaler) throws IOException {
        super(params, index, timeOffsetNs, effects, encoding, timesDataNs, speedData);
        Matrix.setIdentityM(mIdentity, 0);
        mDurationNs = durationNs;
        mTextureID = BnBGLUtils.makeTexture();
        loader.load(mTextureID, scaler);
    }

    @Override
    public void decode(BaseExportWork.OnProcessedPositionListener listener) throws IOException {
        long start = SystemClock.elapsedRealtimeNanos();
        // At 30 fps, the step is 1,000,000,000 / 30 = 33,333,333 ns, and a 2 s duration gives
        // 2,000,000,000 / 33,333,333 = 60 steps. Integer division drops any partial final step.
        long stepNs = TimeUnit.SECONDS.toNanos(1) / RecordingParams.getVideoFrameRate();
        long stepCount = mDurationNs / stepNs;
        // An encoding failure ends the loop early.
        for (int i = 0; i < stepCount && !mIsFailed; i++) {
            // i is promoted to long before the multiply, so long segments do not overflow int.
            long positionNs = i * stepNs;
            listener.onProcess((int) CoreTimeUtils.nano2milli(positionNs));
            process(positionNs);
        }
        long end = SystemClock.elapsedRealtimeNanos();
        printDoneMessage(start, end, stepCount);
        int[] textures = new int[1];
        textures[0] = mTextureID;
        // The texture is deleted only after the frame loop has ended. The owning context must be
        // current.
        GLES20.glDeleteTextures(1, textures, 0);
        // An encoding failure is raised once the texture is deleted.
        if (mIsFailed) {
            throw new ExportEncodingException();
        }
    }

    private void printDoneMessage(long start, long end, long stepCount) {
        long stat = end - start;
        String elapsedMsString = CoreTimeUtils.formatNsToMs(stat);
        // The ternary avoids dividing by zero when the duration is shorter than one step and no
        // frame was produced.
        String msg = "Video processing stats: num frames = " + stepCount +
                ", AVG speed = " + (stepCount > 0 ? (stat / stepCount) : 0L) +
                " ms. Time = " + elapsedMsString + " ms";
        Log.d("ExportTask", msg);
    }

    @Override
    public void drawFrame(@NonNull GLEffectsDrawer effects, float timeSec, @NonNull TimeBundle times, @NonNull GlViewport viewport) {
        // The identity matrix is passed for both matrix arguments, so the picture is drawn with no
        // transform at each frame's time.
        effects.drawTexture(timeSec, mTextureID, times, viewport, mIdentity, mIdentity, 0, false);
    }

    @Override
    public void onEncodingErrorOccurred(Throwable error) {
        Log.w("ExportTask", "Failed to encode picture video frame", error);
        // This only raises the flag; decode checks it before the next step and throws once the
        // texture is freed.
        mIsFailed = true;
    }

    @Override
    public void stop() {
        // Nothing is released here, because decode deletes the texture itself when its loop ends.
        Log.d("ExportTask", "PictureExportWork stop()");
    }
}
