/*
 * Describes a slideshow zoom effect as a drawable: it keeps the zoom direction and duration and
 * passes both to a new ZoomInOutRenderer for each requested frame size. Every instance gets its
 * own random UUID, and the params provider always yields null.
 */
package com.fenriro.sdk.effects.ve.slideshow.zoom;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.effects.RenderParamsProvider;
import com.fenriro.sdk.core.effects.VisualEffectDrawable;

import java.util.UUID;

public class ZoomInOutDrawable implements VisualEffectDrawable {

    private final boolean mZoomIn;
    private final int mDurationSec;
    private final UUID mUuid = UUID.randomUUID();

    public ZoomInOutDrawable(boolean zoomIn, int durationSec) {
        mZoomIn = zoomIn;
        mDurationSec = durationSec;
    }

    @Override
    public int getType() {
        return 1;
    }

    @NonNull
    @Override
    public EffectRenderer createEffectRenderer(@NonNull Size size) {
        return new ZoomInOutRenderer(mZoomIn, mDurationSec, size);
    }

    @NonNull
    @Override
    public String getCacheKey() {
        // Two drawables with the same duration and direction share a key; for example, zooming in
        // for 5 seconds yields the class name followed by "5true".
        return getClass().getName() + mDurationSec + mZoomIn;
    }

    @NonNull
    @Override
    public RenderParamsProvider getRenderParamsProvider() {
        return () -> null;
    }

    @Override
    public UUID getUuid() {
        return mUuid;
    }
}
