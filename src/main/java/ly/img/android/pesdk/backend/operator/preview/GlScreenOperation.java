package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;

/**
 * This Operation do nearly the same as a {@link GlOperation} but with changes to render to the
 * screen. So this really save some performance in operations that only needs to rendered to the
 * screen not to a new {@link GlFrameBufferTexture}.
 * <br/>
 * This creates a new Method
 * <br/>
 * `public GlTexture render(GlTexture source, boolean outputToScreen)`
 * <br/>
 * To render to the screen just call this with true as last parameter
 *
 * @see {@link GlScreenOperation#render(GlTexture, boolean)}
 */
public abstract class GlScreenOperation extends GlOperation {
    /**
     * Set by render(GlTexture, boolean) on every call. The plain render(GlTexture) reuses whatever
     * value was set last.
     */
    private boolean outputToScreen;
    private GlFrameBufferTexture cacheFrameBuffer;

    @Nullable
    public abstract GlTexture doOperation(GlTexture source, boolean isOffscreenRendering, GlFrameBufferTexture frameBufferTexture);

    @Override
    public final @Nullable GlTexture doOperation(GlTexture source) {
        // Screen output passes no frame buffer, so the subclass draws straight to the current
        // target.
        if (outputToScreen) {
            return doOperation(source, false, null);
        } else {
            // One frame buffer is created on the first offscreen call and resized to the stage
            // size after that, so no frame buffer is dropped unreleased.
            if (cacheFrameBuffer == null) {
                cacheFrameBuffer = new GlFrameBufferTexture(stageWidth, stageHeight);
                cacheFrameBuffer.setBehave(
                        GLES20.GL_NEAREST,
                        GLES20.GL_LINEAR,
                        GLES20.GL_CLAMP_TO_EDGE
                );
            } else {
                cacheFrameBuffer.changeSize(stageWidth, stageHeight);
            }
            return doOperation(source, true, cacheFrameBuffer);
        }
    }

    public GlTexture render(GlTexture source, boolean outputToScreen) {
        // Must be assigned before super.render, which calls doOperation.
        this.outputToScreen = outputToScreen;
        return super.render(source);
    }
}
