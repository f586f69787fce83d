/*
 * Wraps an offscreen render target. prepareFrameBuffer creates an RGBA texture, attaches it as the
 * colour target of a new framebuffer, optionally adds a 16-bit depth renderbuffer, checks
 * completeness and keeps the ids. Renderers bind it through BnBGLUtils.bindFrameBuffer, draw into
 * it, and then sample getTextureId in a later pass. release deletes the GL objects and needs the
 * same context current.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

/**
 * A framebuffer with a colour texture (and optionally a depth buffer) to render offscreen into.
 */
public class RenderBuffer {
    private final int mFrameBufferId;
    private final int mTextureId;
    /**
     * Holds 0 when no depth buffer was made, which release uses to skip deleting one.
     */
    private final int mDepthBufferId;
    private final int mWidth;
    private final int mHeight;

    private RenderBuffer(int frameBufferId, int textureId, int depthBufferId, int width, int height) {
        mFrameBufferId = frameBufferId;
        mTextureId = textureId;
        mDepthBufferId = depthBufferId;
        mWidth = width;
        mHeight = height;
    }

    @NonNull
    public static RenderBuffer prepareFrameBuffer(@NonNull Size size) {
        return prepareFrameBuffer(size.getWidth(), size.getHeight());
    }

    @NonNull
    public static RenderBuffer prepareFrameBuffer(int width, int height) {
        return prepareFrameBuffer(width, height, false);
    }

    /** Throws when the framebuffer is not complete. */
    @NonNull
    public static RenderBuffer prepareFrameBuffer(int width, int height, boolean withDepth) {
        final int texture = BnBGLUtils.createTextureObject();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // With null data, GL allocates width x height storage without uploading any pixels, so the
        // contents are undefined until something is drawn into them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        final int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        final int frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);

        int depth = 0;
        if (withDepth) {
            // The ids array is reused for the renderbuffer name once the framebuffer id has been
            // copied out of it.
            GLES20.glGenRenderbuffers(1, ids, 0);
            depth = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depth);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, depth);
        }

        // The status is read while the framebuffer is still bound. Both bindings are then reset to
        // 0 before any throw, so the caller is not left bound to this framebuffer.
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status = 0x" + Integer.toHexString(status));
        }
        return new RenderBuffer(frameBuffer, texture, depth, width, height);
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void release() {
        // Deletes the framebuffer and its texture, and also the depth renderbuffer when one was
        // created.
        GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        if (mDepthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{mDepthBufferId}, 0);
        }
    }
}
