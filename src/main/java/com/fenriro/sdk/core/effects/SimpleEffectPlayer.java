/*
 * Shows camera frames without applying any effect. Pushed frames go into a ring of four frame
 * bundles. draw takes the bundle one slot behind the write index and renders it into an offscreen
 * render buffer at the preferred size. It then copies that texture into whatever framebuffer was
 * bound, inside a centered viewport. surfaceCreated must run before draw or captureBlit, since it
 * builds the GL objects they use. processImage converts a YUV_420_888 or RGBA_8888 frame on the
 * CPU into a rotated int buffer. Most effect, playback and input methods do nothing or return
 * null.
 */
package com.fenriro.sdk.core.effects;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.EditorInputManager;
import com.fenriro.sdk.core.OnEffectActivatedListener;
import com.fenriro.sdk.core.gl.FrameBundle;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.ConsistencyMode;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class SimpleEffectPlayer implements EditorEffectPlayer {

    private static final String TAG = "SimpleEffectPlayer";

    /**
     * Ring of frame slots: pushes write to slot mIndexCamera, and draw reads the slot just before
     * it.
     */
    private final FrameBundle[] mFrameBundles = new FrameBundle[4];
    private final float[] mIdentityMatrix = new float[16];
    /**
     * Holds the framebuffer bound when draw starts, so the second pass can render back into it.
     */
    private final int[] mExternalFrameBuffer = new int[1];

    private RenderBuffer mRenderBuffer;
    private GlViewport mScreenViewport;
    private GLDrawTextureRGB mTextureRGB;

    /**
     * Current write slot, kept in 0..3 by switchBuffers and read only inside synchronized methods.
     */
    private int mIndexCamera;

    /**
     * Each mapping turns source pixel (x, y) into an output index whose rows are height pixels
     * long, so width and height swap. Example with width 4, height 3: back maps (0,0) to 2,
     * front90 maps (0,0) to 0, and front270 maps (0,0) to 3*3+2 = 11.
     */
    public final IRotate mRotateBack    = (width, height, x, y) -> x * height + (height - 1 - y);
    public final IRotate mRotateFront90 = (width, height, x, y) -> x * height + y;
    public final IRotate mRotateFront270 = (width, height, x, y) -> (width - 1 - x) * height + (height - 1 - y);

    @NonNull
    private Size mPreferredSize;

    public SimpleEffectPlayer(@NonNull Size preferredSize) {
        mPreferredSize = preferredSize;
        mScreenViewport = new GlViewport(preferredSize);
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    @Override
    public EditorInputManager getInputManager() {
        return null;
    }

    /**
     * Reuses the bundle in the current write slot and rebuilds it only when the slot is empty or
     * its stride, height or format differ. The old bundle is released first.
     */
    public synchronized @NonNull
    FrameBundle getFrameBundle(int rowStride, int height, int pixelFormat) {
        FrameBundle frameBundle = mFrameBundles[mIndexCamera];
        if (frameBundle == null) {
            frameBundle = FrameBundle.prepare(rowStride, height, pixelFormat);
            mFrameBundles[mIndexCamera] = frameBundle;
        } else if (frameBundle.isNotEqualsSizeAndFormat(rowStride, height, pixelFormat)) {
            frameBundle.release();
            frameBundle = FrameBundle.prepare(rowStride, height, pixelFormat);
            mFrameBundles[mIndexCamera] = frameBundle;
        }
        return frameBundle;
    }

    @Override
    public void surfaceChanged(int width, int height) {
        // Keeps the preferred aspect ratio at full surface height and centers it horizontally.
        // Example: preferred 720x1280 on a 1200x1920 surface gives dstWidth 1080 and x 60. A
        // surface narrower than dstWidth gives a negative x.
        final int dstWidth = (int) (height * ((float) mPreferredSize.getWidth() / mPreferredSize.getHeight()));
        final int x = (width - dstWidth) / 2;
        final int y = 0;
        mScreenViewport.set(x, y, dstWidth, height);
    }

    @Override
    public void surfaceCreated(int width, int height) {
        // Runs on the GL thread with a live context; the render buffer always has the preferred
        // size, whatever the surface size.
        mTextureRGB = new GLDrawTextureRGB(false);
        mRenderBuffer = RenderBuffer.prepareFrameBuffer(
                mPreferredSize.getWidth(), mPreferredSize.getHeight());
    }

    @Override
    public void surfaceDestroyed() {
        if (mTextureRGB != null) {
            mTextureRGB.release();
            mTextureRGB = null;
        }
        if (mRenderBuffer != null) {
            mRenderBuffer.release();
            mRenderBuffer = null;
        }
        // Empties every slot, so the next push allocates a fresh bundle.
        for (int i = 0; i < mFrameBundles.length; i++) {
            final FrameBundle frameBundle = mFrameBundles[i];
            if (frameBundle != null) {
                frameBundle.release();
            }
            mFrameBundles[i] = null;
        }
    }

    /**
     * The slot before the write index, wrapping from 0 to 3. Because each push advances the index
     * afterwards, this is the latest pushed frame. It is null before the first push or after
     * surfaceDestroyed.
     */
    public synchronized FrameBundle getDrawBuffer() {
        int indexDraw = mIndexCamera - 1;
        if (indexDraw < 0) {
            indexDraw = mFrameBundles.length - 1;
        }
        return mFrameBundles[indexDraw];
    }

    @Override
    public long draw() {
        final FrameBundle drawBundle = getDrawBuffer();
        if (drawBundle != null) {
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mExternalFrameBuffer, 0);
            // Depth test is off for both passes and is enabled afterwards, whatever its earlier
            // state.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            {
                // First pass: the frame is drawn at the preferred size into the offscreen render
                // buffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mRenderBuffer.getFrameBufferId());
                GLES20.glViewport(0, 0, mPreferredSize.getWidth(), mPreferredSize.getHeight());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawBundle.draw();
            }

            {
                // Second pass: the offscreen texture is drawn, with identity matrices, into the
                // saved framebuffer's centered viewport.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mExternalFrameBuffer[0]);
                mScreenViewport.setGLViewport();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                mTextureRGB.draw(true, mRenderBuffer.getTextureId(), mIdentityMatrix, mIdentityMatrix);
            }

            GLES20.glEnable(GLES20.GL_DEPTH_TEST);

            // Returns the frame's timestamp, or -1 when there is no frame to draw.
            return drawBundle.getTimeStamp();
        }
        return -1;
    }

    @Override
    public void pushFrame(FullImageDataParams fullImageDataParams) { }

    @Override
    public void pushFrameWithNumber(FullImageDataParams fullImageDataParams, long frameNumber) {
        // The frame width is passed as the bundle's row stride.
        final FrameBundle frameBundle =
                getFrameBundle(fullImageDataParams.getWidth(), fullImageDataParams.getHeight(),
                        fullImageDataParams.getPixelFormat());
        frameBundle.pushFrameWithNumber(fullImageDataParams, frameNumber);
        // Advancing only after the write makes getDrawBuffer's previous slot point at the frame
        // just stored.
        switchBuffers();
    }

    @Override
    public ByteBuffer processImage(FullImageDataParams fullImageDataParams, PixelFormatType pixelFormatType, ProcessImageParams processImageParams) {
        if (fullImageDataParams.getPixelFormat() == ImageFormat.YUV_420_888) {
            final int p_width = fullImageDataParams.getWidth();
            final int p_height = fullImageDataParams.getHeight();
            final ByteBuffer p_Y = (ByteBuffer) fullImageDataParams.getPlane0();
            final ByteBuffer p_U = (ByteBuffer) fullImageDataParams.getPlane1();
            final ByteBuffer p_V = (ByteBuffer) fullImageDataParams.getPlane2();
            // Output holds one 4-byte int per pixel; the rotation reorders pixels but keeps their
            // count.
            final ByteBuffer p_bmp = ByteBuffer.allocate(p_width * 4 * p_height);
            final IntBuffer p_bmpInt = p_bmp.order(ByteOrder.nativeOrder()).asIntBuffer();

            final IRotate rotate = getRotate(fullImageDataParams);
            int r, g, b, y, u, v;
            int col, row;

            for (row = 0; row < p_height; row++) {
                for (col = 0; col < p_width; col++) {
                    // Chroma is read at half resolution in both axes, so pixel (5,3) uses chroma
                    // sample (2,1) through each plane's row and pixel strides.
                    final int newRow = row >> 1, newCol = col >> 1;
                    y = (p_Y.get(fullImageDataParams.getRowStride0() * row + col)) & 0xff;
                    u = (p_U.get(fullImageDataParams.getRowStride1() * newRow
                            + fullImageDataParams.getPixelStride1() * newCol)) & 0xff;
                    v = (p_V.get(fullImageDataParams.getRowStride2() * newRow
                            + fullImageDataParams.getPixelStride2() * newCol)) & 0xff;
                    // Limited-range luma offset, then the standard YUV-to-RGB coefficients with
                    // clamping to 0..255. Example: y 235, u and v 128 give y 219, and r, g and b
                    // become (int) 254.9 = 254.
                    y = Math.max(y - 16, 0);
                    r = (int) (y * 1.164F + 1.596F * (v - 128));
                    g = (int) (y * 1.164F - 0.813F * (v - 128) - 0.391F * (u - 128));
                    b = (int) (y * 1.164F + 2.018F * (u - 128));
                    r = r < 0 ? 0 : Math.min(r, 255);
                    g = g < 0 ? 0 : Math.min(g, 255);
                    b = b < 0 ? 0 : Math.min(b, 255);
                    final int index = rotate.getIndex(p_width, p_height, col, row);
                    // Packs alpha 0xff in bits 24-31, red in 16-23, green in 8-15 and blue in 0-7
                    // into a native-order int.
                    p_bmpInt.put(index, 0xff000000 | b | (g << 8) | (r << 16));
                }
            }
            return p_bmp;
        } else if (fullImageDataParams.getPixelFormat() == PixelFormat.RGBA_8888) {
            final int p_width = fullImageDataParams.getWidth();
            final int p_height = fullImageDataParams.getHeight();
            final ByteBuffer p_Y = (ByteBuffer) fullImageDataParams.getPlane0();
            ((Buffer) p_Y).rewind();
            final IntBuffer i_Y = p_Y.order(ByteOrder.nativeOrder()).asIntBuffer();
            final ByteBuffer p_bmp = ByteBuffer.allocate(p_width * 4 * p_height);
            final IntBuffer p_bmpInt = p_bmp.order(ByteOrder.nativeOrder()).asIntBuffer();

            final IRotate rotate = getRotate(fullImageDataParams);
            int col, row;

            for (row = 0; row < p_height; row++) {
                for (col = 0; col < p_width; col++) {
                    // Row stride is in bytes, so dividing by 4 gives ints per row. Example: stride
                    // 2880 at row 2 starts at int 1440. Pixel values are copied unchanged and only
                    // repositioned.
                    int value = i_Y.get(fullImageDataParams.getRowStride0() * row / 4 + col);
                    final int index = rotate.getIndex(p_width, p_height, col, row);
                    p_bmpInt.put(index, value);
                }
            }
            return p_bmp;
        }
        // Any other pixel format yields null.
        return null;
    }

    @Override
    public ByteBuffer readPixels(int width, int height) {
        return null;
    }

    @NonNull
    private IRotate getRotate(@NonNull FullImageDataParams fullImageDataParams) {
        // Mirrored frames use the front90 mapping only for DEG_90; any other orientation uses
        // front270.
        if (fullImageDataParams.isRequireMirroring()) {
            return fullImageDataParams.getCameraOrientation() == CameraOrientation.DEG_90 ? mRotateFront90 : mRotateFront270;
        }
        return mRotateBack;
    }

    /**
     * Advances the write slot, wrapping from 3 back to 0.
     */
    public synchronized void switchBuffers() {
        mIndexCamera++;
        if (mIndexCamera >= mFrameBundles.length) {
            mIndexCamera = 0;
        }
    }

    @Override
    public void playbackPlay() {

    }

    @Override
    public void playbackPause() {

    }

    @Override
    public void playbackStop() {

    }

    @Override
    public void loadEffect(String path) {

    }

    @Override
    public void loadEffectAsync(String path, OnEffectActivatedListener effectActivatedListener) {

    }

    @Override
    public void unloadEffect() {

    }

    @Override
    public void unloadEffectAsync() {

    }

    @Override
    public void setIntensity(float intensity) {

    }

    @Override
    public void setTextOnMask(TextOnMaskInfo info) {

    }

    @Override
    public void setEffectSize(int canvasWidth, int canvasHeight) {

    }

    @Override
    public void setRenderConsistencyMode(ConsistencyMode mode) {

    }

    @Override
    public void setUseExtCamTex(boolean useExtCamTex) {

    }

    @Override
    public ArEffectInfo getArEffectInfo(String effectName) {
        return new ArEffectInfo();
    }

    @Override
    public View.OnTouchListener getOnTouchListener() {
        return null;
    }

    @Override
    public void setExternalCameraTexture(int texId, int textureWidth, int textureHeight) {

    }

    @Override
    public void enableBlur() {

    }

    @Override
    public void invokeAction(@NonNull String actionName) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void captureBlit(int width, int height) {
        if (mPreferredSize != null) {
            // Copies the render buffer into framebuffer 0, scaling from the preferred size to
            // width by height with linear filtering. This needs GLES 3.0 and a render buffer
            // created by surfaceCreated.
            GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, mRenderBuffer.getFrameBufferId());
            GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
            GLES30.glBlitFramebuffer(0, 0, mPreferredSize.getWidth(), mPreferredSize.getHeight(),
                    0, 0, width, height, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR);
        }
    }

    static {
        // Loads the native library once, when the class is initialized.
        System.loadLibrary("native-core-sdk");
    }

    /**
     * Maps a source pixel position to its index in the rotated output buffer.
     */
    public interface IRotate {
        int getIndex(int width, int height, int x, int y);
    }
}
