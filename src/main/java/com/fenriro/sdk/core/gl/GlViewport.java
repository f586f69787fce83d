package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

/**
 * The part of the screen the picture is drawn into, in surface pixels.
 */
public class GlViewport {
    public static final GlViewport EMPTY = new GlViewport(0, 0);

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public GlViewport(int width, int height) {
        set(0, 0, width, height);
    }

    public GlViewport(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public GlViewport(@NonNull Size size) {
        this(size.getWidth(), size.getHeight());
    }

    public void set(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setGLViewport() {
        GLES20.glViewport(mX, mY, mWidth, mHeight);
    }

    /**
     * Fits the whole picture of pictureWidth x pictureHeight into the surface, centred, with bars
     * on the sides or above and below.
     */
    public static void setViewportZoomInside(@NonNull GlViewport viewport, int surfaceWidth, int surfaceHeight,
                                             int pictureWidth, int pictureHeight) {
        final float scale = Math.min((float) surfaceWidth / pictureWidth, (float) surfaceHeight / pictureHeight);
        final int width = (int) (pictureWidth * scale);
        final int height = (int) (pictureHeight * scale);
        viewport.set((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
    }

    /**
     * Fits a picture of pictureWidth x pictureHeight into the surface at full surface height,
     * centred horizontally.
     */
    public static void setViewportHeightAlign(@NonNull GlViewport viewport, int surfaceWidth, int surfaceHeight,
                                              int pictureWidth, int pictureHeight) {
        final int width = (int) (surfaceHeight * ((float) pictureWidth / pictureHeight));
        viewport.set((surfaceWidth - width) / 2, 0, width, surfaceHeight);
    }
}
