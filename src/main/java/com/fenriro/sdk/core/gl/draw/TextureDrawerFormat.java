package com.fenriro.sdk.core.gl.draw;

import androidx.annotation.NonNull;

/** Draws a video frame given as textures (one RGB texture, or Y, U and V planes). */
public interface TextureDrawerFormat {
    void draw(int colorFormat, boolean flip, @NonNull int[] textures, @NonNull float[] vertexMatrix,
              @NonNull float[] textureMatrix);

    void release();
}
