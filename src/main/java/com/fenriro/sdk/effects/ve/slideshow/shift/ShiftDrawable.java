/*
 * Describes a slide shift effect as a drawable: it keeps the shift direction and duration and
 * passes both to a new ShiftRenderer for each requested frame size. Every instance gets its own
 * random UUID, and the params provider always yields null.
 */
package com.fenriro.sdk.effects.ve.slideshow.shift;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.effects.RenderParamsProvider;
import com.fenriro.sdk.core.effects.VisualEffectDrawable;

import java.util.UUID;

public class ShiftDrawable implements VisualEffectDrawable {

    private final int mDurationSec;
    private final boolean mToLeft;
    private final UUID mUuid = UUID.randomUUID();

    public ShiftDrawable(boolean toLeft, int durationSec) {
        mDurationSec = durationSec;
        mToLeft = toLeft;
    }

    @Override
    public int getType() {
        return 1;
    }

    @NonNull
    @Override
    public EffectRenderer createEffectRenderer(@NonNull Size size) {
        return new ShiftRenderer(mToLeft, mDurationSec, size);
    }

    @NonNull
    @Override
    public String getCacheKey() {
        // Equal settings give equal keys even across instances; for example, a duration of 3
        // shifting left yields the class name followed by "3true".
        return getClass().getName() + mDurationSec + mToLeft;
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
