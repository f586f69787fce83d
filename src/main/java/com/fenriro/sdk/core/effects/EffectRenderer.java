package com.fenriro.sdk.core.effects;

import androidx.annotation.Nullable;

import com.fenriro.sdk.core.media.ReleasableObject;

import java.nio.FloatBuffer;

/**
 * A renderer that draws from a source texture. It extends ReleasableObject, so callers release it
 * when done.
 */
public interface EffectRenderer extends ReleasableObject {
    /**
     * Renders the effect.
     *
     * @param textureIndex index of the source texture
     * @param timestamp    frame timestamp
     * @param duration     frame duration
     */
    public void render(int textureIndex, int mSampler2D, @Nullable FloatBuffer mTransform, float timestamp, float duration);
}
