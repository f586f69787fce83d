/*
 * Base class for one segment of an export. Subclasses decode their source and draw frames, while
 * process maps an output position to a source timestamp, draws into the encoder's surface and
 * encodes the frame. The timing and speed tables are indexed by whole milliseconds of the output
 * position. Construction registers the work as the bundle's error listener, so subclasses receive
 * encoding failures through onEncodingErrorOccurred.
 */
package com.fenriro.sdk.export.internal;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.ext.TimeUtils;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;

import java.io.IOException;

abstract class BaseExportWork implements EncodingErrorListener {

    public final ExportParams mParams;
    public final GlViewport mViewport;
    public int mFrameNumber;
    private final int mIndex;
    private final GLEffectsDrawer mEffects;
    private final EncodingBundle mEncoding;
    private final long[] mTimesDataNs;
    private final float[] mSpeedData;
    private final long mTimeOffsetNs;

    public BaseExportWork(@NonNull ExportParams params, int index, long timeOffsetNs,
                          @NonNull GLEffectsDrawer effects, @NonNull EncodingBundle encoding,
                          @NonNull long[] timesDataNs, @NonNull float[] speedData) {
        mParams = params;
        mIndex = index;
        mTimeOffsetNs = timeOffsetNs;
        mEffects = effects;
        mEncoding = encoding;
        mTimesDataNs = timesDataNs;
        mSpeedData = speedData;
        Size size = params.getSize();
        mViewport = new GlViewport(0, 0, size.getWidth(), size.getHeight());
        // Replaces any listener the bundle had before, so only the latest work created on a bundle
        // hears its errors.
        encoding.setErrorListener(this);
    }

    public void process(long timeNs) {
        int frameNum = (int) CoreTimeUtils.nano2milli(timeNs);
        // Positions beyond the timing table are ignored without drawing or counting a frame. The
        // speed table must be at least as long as the timing table.
        if (frameNum >= mTimesDataNs.length) {
            return;
        }
        // For example, 2,500,000 ns gives frame 2 and a 500,000 ns remainder. That remainder is
        // scaled by speed[2] and added to times[2], and then the segment offset is added.
        long remainingNs = timeNs % CoreTimeUtils.milli2nano(1);
        long remainingCorrectedNs = TimeUtils.getCorrectedTime((int) remainingNs, mSpeedData[frameNum]);
        long timeAdjustedNs = mTimesDataNs[frameNum] + remainingCorrectedNs;
        long timeWithOffsetNs = timeAdjustedNs + mTimeOffsetNs;

        TimeBundle times = new TimeBundle(mIndex, frameNum);
        float timeSec = (float) CoreTimeUtils.nano2sec(timeWithOffsetNs);
        // The encoder surface is made current so that drawFrame renders into it before encodeFrame
        // submits the frame with the adjusted timestamp.
        mEncoding.makeSurfaceCurrent();
        drawFrame(mEffects, timeSec, times, mViewport);
        mEncoding.encodeFrame(timeWithOffsetNs);

        // Counts every call that reached drawing and encoding, including one whose encode reported
        // an error.
        mFrameNumber++;
    }

    public abstract void decode(OnProcessedPositionListener listener) throws IOException;

    public abstract void drawFrame(@NonNull GLEffectsDrawer effects, float timeSec, @NonNull TimeBundle times, @NonNull GlViewport viewport);

    public interface OnProcessedPositionListener {
        void onProcess(int position);
    }

    public abstract void stop();
}
