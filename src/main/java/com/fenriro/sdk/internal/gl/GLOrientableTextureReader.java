/*
 * Renders a source texture into an offscreen framebuffer through one of two shaders and reads it
 * back into a caller's ByteBuffer. The result is either RGBA rows padded to a multiple of 8
 * pixels, or I420 with four plane bytes packed into each RGBA texel. setFormat picks the shader
 * and setOrientation the sampling direction; both only mark cached state stale. prepare runs at
 * the start of every readOrientedTextureData call and rebuilds the framebuffer and pixel steps
 * from those flags and the requested size. The static calculate methods describe the byte layout
 * this readback produces.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES30;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.internal.YuvConversionMatrices;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.PixelFormat;

import java.nio.ByteBuffer;

/**
 * Reads a texture into an oriented RGBA or YUV buffer
 */
public class GLOrientableTextureReader extends GLFrameSurfaceHandler {

    /**
     * Positions pass through untransformed, so only the viewport set before each draw decides
     * where it lands.
     */
    private static final String VERTEX_SHADER_PROGRAM =
            "#version 300 es\n" +
            "precision mediump float;\n" +
            "layout (location = 0) in vec3 aPosition;\n" +
            "layout (location = 1) in vec2 aTextureCoord;\n" +
            "out vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition, 1.0);\n" +
            "  vTexCoord = aTextureCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_PROGRAM_PLANAR =
            "#version 300 es\n" +
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "in vec2 vTexCoord;\n" +
            "out vec4 outFragColor;\n" +
            "void main()  {\n" +
            "  outFragColor = texture(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Each output texel packs four neighboring samples of one plane into r, g, b and a, taken at
     * -1.5, -0.5, +0.5 and +1.5 times xUnit from its center. coeffs.rgb weights each RGB sample
     * and coeffs.a is added as bias; since xUnit may point along x or y, one shader serves every
     * orientation.
     */
    private static final String FRAGMENT_SHADER_PROGRAM_I420 =
            "#version 300 es\n" +
                    "precision mediump float;\n" +
                    "uniform vec2 xUnit;\n" +
                    "uniform vec4 coeffs;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "in vec2 vTexCoord;\n" +
                    "out vec4 outFragColor;\n" +
                    "void main() {\n" +
                    "  outFragColor.r = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord - 1.5 * xUnit).rgb);\n" +
                    "  outFragColor.g = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord - 0.5 * xUnit).rgb);\n" +
                    "  outFragColor.b = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord + 0.5 * xUnit).rgb);\n" +
                    "  outFragColor.a = coeffs.a + dot(coeffs.rgb, texture(sTexture, vTexCoord + 1.5 * xUnit).rgb);\n" +
                    "}\n";

    private GLShaderProgram mShader = null;

    /**
     * Entries 0-1 are the luma step; entries 2-3, twice as long, serve both chroma passes.
     */
    private float[] mPixelSteps;
    private int mUniformSampler;
    private int mPixelStepLocation;
    private int mCoeffsLocation;
    private RenderBuffer mFrameBuffer = null;
    /**
     * Signs (x, y) of the step direction set by setOrientation: one component is ±1, or both are 0
     * for an orientation the switch does not list.
     */
    private float[] mPixelStepSign;
    private boolean mUpdateSteps = true;
    private int mStepsWidth = 0;
    /**
     * Read as vec4s at offsets 0, 4 and 8 for the luma region and the two chroma regions, each
     * three weights plus a bias, so it needs 12 floats.
     */
    private float[] mCvtMat;

    /**
     * YUV regions in texels: mSize is luma (stride / 4 by height), mHalfSize is each chroma half
     * (stride / 8 by height / 2).
     */
    private Size mSize;
    private Size mHalfSize;

    private boolean mYuvProcessorUsing = false;
    private boolean mPlanarProcessorUsing = false;
    private boolean mProcessorWasChanged = false;

    public GLOrientableTextureReader() {
        setFormat(PixelFormat.RGBA);
    }

    /**
     * One stride for all three planes, because both chroma planes share each row below the luma
     * plane, half a row each.
     */
    public static int[] calculateStrides(int width) {
        int stride = calculateStrideForPlane(width, 0);
        return new int[]{stride, stride, stride};
    }

    /**
     * Rounds up to a multiple of 8 and ignores plane: 1281 gives 1288, and 640 stays 640. This
     * keeps stride / 4 and stride / 8 whole numbers in YUV mode.
     */
    public static int calculateStrideForPlane(int width, int plane) {
        return (width + 7) & ~7;
    }

    /**
     * For width 640 and height 480: luma at 0, first chroma at 307200, and second chroma half a
     * row later at 307520.
     */
    public static int[] calculateOffsets(int width, int height) {
        int stride = calculateStrideForPlane(width, 0);
        int offset = stride * height;
        return new int[]{0, offset, offset + stride / 2};
    }

    public static int calculateOffsetForPlane(int width, int height, int plane) {
        if (1 == plane) {
            return calculateStrideForPlane(width, 0) * height;
        }
        if (2 == plane) {
            int stride = calculateStrideForPlane(width, 0);
            return stride * height + stride / 2;
        }
        return 0;
    }

    public static int calculateMinYuvBufferSize(int width, int height) {
        return (calculateStrideForPlane(width, 0) * height * 3) / 2;
    }

    public static int calculateMinBufferSize(int width, int height, PixelFormat pixelFormat) {
        if (pixelFormat != PixelFormat.RGBA) {
            throw new RuntimeException("Unsupported pxiel format: " + pixelFormat);
        }
        return calculateStrideForPlane(width, 0) * height * 4;
    }

    private void clearProcessor() {
        if (null != mShader) {
            mShader.close();
            mShader = null;
        }
        mYuvProcessorUsing = mPlanarProcessorUsing = false;
    }

    /**
     * mProcessorWasChanged forces the next prepare to rebuild the framebuffer for the new layout.
     */
    private void initYuvProcessor() {
        clearProcessor();

        mShader = new GLShaderProgram(VERTEX_SHADER_PROGRAM, FRAGMENT_SHADER_PROGRAM_I420);
        mUniformSampler = mShader.getUniformLocation("sTexture");
        mPixelStepLocation = mShader.getUniformLocation("xUnit");
        mCoeffsLocation = mShader.getUniformLocation("coeffs");
        mYuvProcessorUsing = true;
        mProcessorWasChanged = true;
        BnBGLUtils.checkGlErrorNoException("GLOrientableTextureReader.initYuvProcessor");
    }

    private void initPlanarProcessor() {
        clearProcessor();

        mShader = new GLShaderProgram(VERTEX_SHADER_PROGRAM, FRAGMENT_SHADER_PROGRAM_PLANAR);
        mUniformSampler = mShader.getUniformLocation("sTexture");
        mPlanarProcessorUsing = true;
        mProcessorWasChanged = true;
        BnBGLUtils.checkGlErrorNoException("GLOrientableTextureReader.initPlanarProcessor");
    }

    /**
     * Planar mode needs stride by height texels. YUV packs four bytes per texel, so 640 by 480
     * becomes 160 by 720: 480 luma rows plus 240 rows shared by both chroma planes. With neither
     * mode flag set, both sizes stay 0.
     */
    private void prepare(int width, int height) {
        int frameBufferWidth = 0;
        int frameBufferHeight = 0;

        if (mPlanarProcessorUsing) {
            frameBufferWidth = calculateStrideForPlane(width, 0);
            frameBufferHeight = height;
        } else if (mYuvProcessorUsing) {
            frameBufferWidth = calculateStrideForPlane(width, 0) / 4;
            frameBufferHeight = height + (height / 2);
        }

        if (null != mFrameBuffer &&
                (mFrameBuffer.getWidth() != frameBufferWidth ||
                        mFrameBuffer.getHeight() != frameBufferHeight ||
                        mProcessorWasChanged)) {
            mFrameBuffer.release();
            mFrameBuffer = null;
            mUpdateSteps = true;
            mProcessorWasChanged = false;
        }

        if (null == mFrameBuffer) {
            mSize = new Size(frameBufferWidth, height);
            mHalfSize = new Size(frameBufferWidth / 2, height / 2);
            mFrameBuffer = RenderBuffer.prepareFrameBuffer(frameBufferWidth, frameBufferHeight);
        }

        // A step is one source pixel along the setOrientation direction, divided by the requested
        // width: sign (1, 0) and width 640 give {1/640, 0, 2/640, 0}.
        if (mUpdateSteps || mStepsWidth != width) {
            float x = mPixelStepSign[0] / width;
            float y = mPixelStepSign[1] / width;

            mPixelSteps = new float[]{x, y, 2*x, 2*y};
            mStepsWidth = width;
            mUpdateSteps = false;
        }
    }

    @Override
    public void close() {
        clearProcessor();

        if (null != mFrameBuffer) {
            mFrameBuffer.release();
            mFrameBuffer = null;
        }
        super.close();
    }

    /**
     * Needs a current GL context. glReadPixels copies the whole framebuffer, so the buffer must
     * hold at least calculateMinBufferSize bytes in RGBA mode or calculateMinYuvBufferSize bytes
     * in YUV mode.
     */
    public void readOrientedTextureData(
            int textureId, int width, int height,
            @NonNull ByteBuffer buffer
    ) {
        prepare(width, height);

        mShader.use();
        BnBGLUtils.setupSampler(0, mUniformSampler, textureId, false);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffer.getFrameBufferId());
        // Blending, depth test and culling are off and every channel is writable, so shader output
        // lands unchanged; in YUV mode alpha holds the fourth packed byte.
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glColorMask(true, true, true, true);
        // Texels that no draw covers, such as the padding past width in planar mode, keep the
        // current clear color.
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // Luma fills the bottom height rows, and the chroma passes, with doubled steps, fill the
        // left and right halves of the rows above. glReadPixels returns the bottom row first, so
        // the buffer starts with luma, as calculateOffsets expects.
        if (mYuvProcessorUsing) {
            float[] mat = mCvtMat;
            mShader.setUniformVec4(mCoeffsLocation, mat, 0);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 0);
            GLES30.glViewport(0, 0, mSize.getWidth(), mSize.getHeight());
            drawSurface();

            mShader.setUniformVec4(mCoeffsLocation, mat, 4);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 2);
            GLES30.glViewport(0, mSize.getHeight(),
                    mHalfSize.getWidth(), mHalfSize.getHeight());
            drawSurface();

            mShader.setUniformVec4(mCoeffsLocation, mat, 8);
            mShader.setUniformVec2(mPixelStepLocation, mPixelSteps, 2);
            GLES30.glViewport(mHalfSize.getWidth(), mSize.getHeight(),
                    mHalfSize.getWidth(), mHalfSize.getHeight());
            drawSurface();
        } else if (mPlanarProcessorUsing) {
            GLES30.glViewport(0, 0, width, height);
            drawSurface();
        }

        GLES30.glReadPixels(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight(),
                GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);

        // Restores the default framebuffer and program so later rendering is not drawn into this
        // reader's target.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLShaderProgram.unuse();
        BnBGLUtils.checkGlErrorNoException("GLOrientableTextureReader.readOrientedTextureData");
    }

    /**
     * A new matrix takes effect on the next read even when the YUV shader is already active.
     */
    public void setFormat(ColorStd colorStd, ColorRange colorRange) {
        mCvtMat = YuvConversionMatrices.getConvMatrixFromRgbToYuv(colorStd, colorRange);

        if (!mYuvProcessorUsing) {
            initYuvProcessor();
        }
    }

    public void setFormat(PixelFormat format) {
        if (format != PixelFormat.RGBA) {
            throw new RuntimeException("Unsupported pxiel format: " + format);
        }
        if (!mPlanarProcessorUsing) {
            initPlanarProcessor();
        }
    }

    /**
     * The base class receives LEFT and RIGHT swapped, and the step sign follows the swapped value.
     * UP gives (1, 0), or (-1, 0) with vflip, and DOWN gives the opposite.
     */
    @Override
    public void setOrientation(Orientation orientation, boolean vflip) {
        Orientation currentOrientation;
        if (orientation == Orientation.LEFT) {
            currentOrientation = Orientation.RIGHT;
        } else if (orientation == Orientation.RIGHT) {
            currentOrientation = Orientation.LEFT;
        } else {
            currentOrientation = orientation;
        }

        super.setOrientation(currentOrientation, vflip);
        mPixelStepSign = new float[] {0, 0};

        switch (currentOrientation) {
            case LEFT: mPixelStepSign[1] = +(vflip ? -1 : 1); break;
            case RIGHT: mPixelStepSign[1] = +(vflip ? 1 : -1); break;
            case UP: mPixelStepSign[0] = +(vflip ? -1 : 1); break;
            case DOWN: mPixelStepSign[0] = -(vflip ? -1 : 1); break;
            default:
                break;
        }
        mUpdateSteps = true;
    }
}
