/*
 * Holds four 2D points as eight floats and exposes them through a direct native-order FloatBuffer
 * for rendering. Every write copies the array into the buffer and rewinds it, so getRenderParams
 * returns the same buffer object with its position at 0, and set and getRenderParams synchronize
 * on this object around the buffer.
 */
package com.fenriro.sdk.core.effects;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.Copyable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RectParams implements RenderParamsProvider, Copyable<RectParams> {
    /**
     * Layout is x1, y1, x2, y2, x3, y3, x4, y4.
     */
    private final float[] mVertexes = new float[8];

    /**
     * 4 bytes per float times 8 floats gives 32 bytes, and direct allocation in native order gives
     * a buffer that GL calls can read.
     */
    private final FloatBuffer mFloatBuffer = ByteBuffer.allocateDirect(4 * mVertexes.length)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public RectParams() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Each int is widened to float, so 3 becomes 3.0f.
     */
    public RectParams(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        this((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3, (float) x4, (float) y4);
    }

    public RectParams(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        mVertexes[0] = x1;
        mVertexes[1] = y1;

        mVertexes[2] = x2;
        mVertexes[3] = y2;

        mVertexes[4] = x3;
        mVertexes[5] = y3;

        mVertexes[6] = x4;
        mVertexes[7] = y4;

        ((Buffer) mFloatBuffer.put(mVertexes)).rewind();
    }

    public RectParams(@NonNull PointF p1, @NonNull PointF p2, @NonNull PointF p3, @NonNull PointF p4) {
        this(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    }

    /**
     * Create an exact copy
     *
     * @return full deep clone of the object
     */
    @Override
    public RectParams createCopy() {
        // Builds a new instance with its own array and buffer, so later set calls on either object
        // leave the other unchanged.
        return new RectParams(mVertexes[0], mVertexes[1],
                mVertexes[2], mVertexes[3],
                mVertexes[4], mVertexes[5],
                mVertexes[6], mVertexes[7]);
    }

    @NonNull
    @Override
    public synchronized FloatBuffer getRenderParams() {
        return mFloatBuffer;
    }

    /**
     * Sets the four points.
     */
    public void set(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        set((float) x1, (float) y1, (float) x2, (float) y2, (float) x3, (float) y3, (float) x4, (float) y4);
    }

    /**
     * Sets the four points.
     */
    public void set(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        mVertexes[0] = x1;
        mVertexes[1] = y1;

        mVertexes[2] = x2;
        mVertexes[3] = y2;

        mVertexes[4] = x3;
        mVertexes[5] = y3;

        mVertexes[6] = x4;
        mVertexes[7] = y4;

        // The cast to Buffer binds rewind to Buffer's own method, which keeps the call working on
        // runtimes where FloatBuffer does not override it, and rewind resets the position to 0 so
        // readers see all eight values.
        synchronized (this) {
            ((Buffer) mFloatBuffer.put(mVertexes)).rewind();
        }
    }
}
