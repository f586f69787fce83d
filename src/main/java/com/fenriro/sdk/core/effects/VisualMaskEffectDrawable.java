/*
 * A visual effect drawable that also exposes a name and an optional effect Uri.
 */
package com.fenriro.sdk.core.effects;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface VisualMaskEffectDrawable extends VisualEffectDrawable {

    String MASK_SHADER_KEY = "MASK_SHADER_KEY";

    String getName();

    @Nullable
    Uri getEffectUri();
}
