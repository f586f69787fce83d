package com.fenriro.sdk.core.gl.draw;

import androidx.annotation.Nullable;

/**
 * Stands in for a LUT drawer: draws the texture as it is, and only keeps the LUT path and
 * intensity it is given.
 */
public class GLDrawerLUTOrDefault {
    private final GLDrawTextureRGB drawer = new GLDrawTextureRGB(false);
    @Nullable
    private String lutPath;
    private float intensity = 1.0f;

    public void loadFromPath(@Nullable String path) {
        lutPath = path;
    }

    public void setLutIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void draw(boolean flip, int texture) {
        drawer.draw(flip, texture);
    }
}
