package com.fenriro.sdk.core.effects;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * A visual effect. Its renderer is made on the GL thread for the size it draws at; renderers with
 * the same cache key can be shared.
 */
public interface VisualEffectDrawable extends EffectDrawable {

    @NonNull
    UUID getUuid();

    /** The kind of effect (LUT, FX, object, transition ...), as stored in sessions. */
    int getType();

    @NonNull
    String getCacheKey();

    @Nullable
    RenderParamsProvider getRenderParamsProvider();

    @NonNull
    EffectRenderer createEffectRenderer(@NonNull Size drawSize);
}
