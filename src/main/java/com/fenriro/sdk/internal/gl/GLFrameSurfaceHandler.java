package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.player.Orientation;

import java.io.Closeable;

/**
 * A full-viewport quad whose texture coordinates follow an orientation: attribute 0 takes the
 * positions (3 floats), attribute 1 the texture coordinates (2 floats). Runs on a GL thread.
 */
public class GLFrameSurfaceHandler implements Closeable {
    /** Triangle strip: bottom left, bottom right, top left, top right. */
    private static final float[] VERTICES = {-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f};
    /** Texture corners in the same order, each quarter turn of the image moving them one step. */
    private static final float[][] CORNERS = {{0f, 0f}, {1f, 0f}, {1f, 1f}, {0f, 1f}};
    private static final int[] STRIP_TO_CORNER = {0, 1, 3, 2};

    private int[] mBuffers;
    private Orientation mOrientation = Orientation.UP;
    private boolean mVFlip = false;

    /** Rotates the texture a quarter turn per step of the orientation; vflip mirrors it top to bottom. */
    public void setOrientation(Orientation orientation, boolean vflip) {
        mOrientation = orientation;
        mVFlip = vflip;
        close();
    }

    public void drawSurface() {
        if (mBuffers == null) {
            final float[] coords = new float[8];
            for (int i = 0; i < 4; i++) {
                final float[] corner = CORNERS[(STRIP_TO_CORNER[i] + mOrientation.ordinal()) % 4];
                coords[2 * i] = corner[0];
                coords[2 * i + 1] = mVFlip ? 1f - corner[1] : corner[1];
            }
            mBuffers = BnBGLUtils.setupVertexTextureBuffers(VERTICES, coords);
        }
        BnBGLUtils.setupVertexAttrib(mBuffers[0], 0);
        BnBGLUtils.setupTextureAttrib(mBuffers[1], 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        BnBGLUtils.disableVertexAttrib(0, 1);
    }

    @Override
    public void close() {
        if (mBuffers != null) {
            BnBGLUtils.deleteBuffers(mBuffers);
            mBuffers = null;
        }
    }
}
