/*
 * Supplies a FloatBuffer of rendering parameters, which may be null.
 */
package com.fenriro.sdk.core.effects;

import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

public interface RenderParamsProvider {
    @Nullable
    FloatBuffer getRenderParams();
}
