/*
 * Builds a renderable timed effect from a drawable, a renderer and the timing of an existing
 * BaseTimedEffect. The six start and end timing values are copied into the superclass, so the new
 * object covers the same time window as the source. Each render call pulls fresh parameters from
 * the RenderParamsProvider and hands them, with the surface size and times, to the renderer. The
 * reported type comes from the drawable. release() is empty, so neither the drawable nor the
 * renderer is released through this object.
 */
package com.fenriro.sdk.ve.gl;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.effects.RenderParamsProvider;
import com.fenriro.sdk.core.effects.VisualEffectDrawable;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.ve.effects.BaseTimedEffect;

public class GLTimedEffect extends BaseTimedEffect implements ReleasableObject {

    @NonNull
    private final VisualEffectDrawable mDrawable;

    private final EffectRenderer mRenderer;

    private final RenderParamsProvider mRenderParamsProvider;

    public GLTimedEffect(@NonNull VisualEffectDrawable drawable, @NonNull EffectRenderer renderer, @NonNull BaseTimedEffect baseTimedEffect, @NonNull RenderParamsProvider renderParamsProvider) {
        // Only the timing values are copied; the passed baseTimedEffect itself is not kept.
        super(baseTimedEffect.getStartWindow(), baseTimedEffect.getStartTime(), baseTimedEffect.getStartTotal(), baseTimedEffect.getEndWindow(), baseTimedEffect.getEndTime(), baseTimedEffect.getEndTotal());
        mDrawable = drawable;
        mRenderer = renderer;
        mRenderParamsProvider = renderParamsProvider;
    }

    @NonNull
    public VisualEffectDrawable getDrawable() {
        return mDrawable;
    }

    public EffectRenderer getRenderer() {
        return mRenderer;
    }

    public int getType() {
        return mDrawable.getType();
    }

    @Override
    public void release() {
    }

    /**
     * Render effect
     *
     * @param surfaceWidth  - surface width
     * @param surfaceHeight - surface height
     */
    public void render(int surfaceWidth, int surfaceHeight, float playerTimeOrPhotoRenderStateTime, float frameDuration) {
        // Parameters are fetched on every call, so any change the provider makes shows up on the
        // next rendered frame.
        mRenderer.render(surfaceWidth, surfaceHeight, mRenderParamsProvider.getRenderParams(), playerTimeOrPhotoRenderStateTime, frameDuration);
    }

    @Override
    public String toString() {
        // The superclass text follows the drawable directly, with no separator between them.
        return "GLTimedEffect{" + " renderer=" + mRenderer + ", drawable=" + mDrawable + super.toString() + '}';
    }
}
