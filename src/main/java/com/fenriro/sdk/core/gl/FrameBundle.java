/*
 * Keeps the latest camera frame in direct buffers and draws it with GL. A producer thread calls
 * pushFrameWithNumber to copy the planes. The GL thread calls draw, which uploads them into lazily
 * made textures and hands those to an RGB or a YUV drawer. All four public methods that touch the
 * planes are synchronized on the instance, so a draw never sees a half-copied frame. Row stride,
 * height and format are fixed by prepare, and isNotEqualsSizeAndFormat tells the caller when an
 * incoming frame needs a new bundle.
 */
package com.fenriro.sdk.core.gl;

import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureYUV;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;

/**
 * One camera frame waiting to be drawn: pushFrameWithNumber copies its planes (any thread),
 * draw uploads them to textures and draws them (GL thread). An RGBA frame is one plane; a YUV
 * frame has Y and either interleaved UV (pixel stride 2) or separate U and V planes.
 */
public class FrameBundle {
    private final int mRowStride;
    private final int mHeight;
    private final int mPixelFormat;
    private final ByteBuffer[] mPlanes = new ByteBuffer[3];
    private int mChromaStride;
    private boolean mSemiPlanar;
    /**
     * Stays -1 until the first push, and then holds the frame number passed in rather than a time.
     */
    private long mTimeStamp = -1;
    private int[] mTextures;
    private GLDrawTextureRGB mRgbDrawer;
    private GLDrawTextureYUV mYuvDrawer;
    private final float[] mIdentity = BnBGLUtils.getIdentityMatrix();

    private FrameBundle(int rowStride, int height, int pixelFormat) {
        mRowStride = rowStride;
        mHeight = height;
        mPixelFormat = pixelFormat;
    }

    @NonNull
    public static FrameBundle prepare(int rowStride, int height, int pixelFormat) {
        return new FrameBundle(rowStride, height, pixelFormat);
    }

    public boolean isNotEqualsSizeAndFormat(int rowStride, int height, int pixelFormat) {
        return mRowStride != rowStride || mHeight != height || mPixelFormat != pixelFormat;
    }

    private boolean isRgba() {
        return mPixelFormat == PixelFormat.RGBA_8888;
    }

    private static ByteBuffer copy(ByteBuffer target, ByteBuffer source) {
        // Reads from a duplicate set to position 0, so the source buffer's own position is left
        // untouched, and everything from 0 up to the source limit is copied.
        final ByteBuffer src = source.duplicate();
        src.position(0);
        // A buffer is reused while it is big enough and only reallocated when a frame grows, so
        // steady frames allocate nothing; flip then limits it to the bytes copied.
        if (target == null || target.capacity() < src.remaining()) {
            target = ByteBuffer.allocateDirect(src.remaining());
        }
        target.clear();
        target.put(src);
        target.flip();
        return target;
    }

    public synchronized void pushFrameWithNumber(@NonNull FullImageDataParams params, long frameNumber) {
        mPlanes[0] = copy(mPlanes[0], (ByteBuffer) params.getPlane0());
        if (!isRgba()) {
            // A chroma pixel stride of 2 means U and V are interleaved in plane 1, so plane 2 is
            // not copied.
            mSemiPlanar = params.getPixelStride1() == 2;
            mChromaStride = params.getRowStride1();
            mPlanes[1] = copy(mPlanes[1], (ByteBuffer) params.getPlane1());
            if (!mSemiPlanar) {
                mPlanes[2] = copy(mPlanes[2], (ByteBuffer) params.getPlane2());
            }
        }
        mTimeStamp = frameNumber;
    }

    public synchronized long getTimeStamp() {
        return mTimeStamp;
    }

    private static void upload(int texture, int format, int width, int height, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
    }

    public synchronized void draw() {
        // Nothing has been pushed yet.
        if (mPlanes[0] == null) {
            return;
        }
        if (mTextures == null) {
            // The textures are created on the first draw so that they belong to the context
            // current on the GL thread. Three slots cover Y, U and V, even though RGBA uses only
            // the first.
            mTextures = new int[3];
            BnBGLUtils.makeYUVTextures(mTextures);
        }
        if (isRgba()) {
            if (mRgbDrawer == null) {
                mRgbDrawer = new GLDrawTextureRGB(false);
            }
            // RGBA takes four bytes per pixel, so a row stride of 2880 bytes gives a texture 720
            // pixels wide; any row padding becomes extra columns.
            upload(mTextures[0], GLES20.GL_RGBA, mRowStride / 4, mHeight, mPlanes[0]);
            mRgbDrawer.draw(true, mTextures[0], mIdentity, mIdentity);
            return;
        }
        if (mYuvDrawer == null) {
            mYuvDrawer = new GLDrawTextureYUV();
        }
        upload(mTextures[0], GLES20.GL_LUMINANCE, mRowStride, mHeight, mPlanes[0]);
        if (mSemiPlanar) {
            // LUMINANCE_ALPHA takes two bytes per texel, so interleaved UV rows of 1280 bytes
            // become 640 texels at half the luma height, with U in luminance and V in alpha.
            upload(mTextures[1], GLES20.GL_LUMINANCE_ALPHA, mChromaStride / 2, mHeight / 2, mPlanes[1]);
        } else {
            upload(mTextures[1], GLES20.GL_LUMINANCE, mChromaStride, mHeight / 2, mPlanes[1]);
            upload(mTextures[2], GLES20.GL_LUMINANCE, mChromaStride, mHeight / 2, mPlanes[2]);
        }
        // Tells the YUV drawer whether to read chroma from one two-channel texture or from two
        // one-channel textures.
        final int colorFormat = mSemiPlanar
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        mYuvDrawer.draw(colorFormat, true, mTextures, mIdentity, mIdentity);
    }

    public synchronized void release() {
        // Deletes GL objects, so it must run with the drawing context current; the copied planes
        // are kept.
        if (mTextures != null) {
            BnBGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }
        if (mRgbDrawer != null) {
            mRgbDrawer.release();
            mRgbDrawer = null;
        }
        if (mYuvDrawer != null) {
            mYuvDrawer.release();
            mYuvDrawer = null;
        }
    }
}
