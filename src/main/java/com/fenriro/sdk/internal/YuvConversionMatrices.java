package com.fenriro.sdk.internal;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

/** RGB to YUV conversion for the colour standards and ranges of I420 frames. */
public final class YuvConversionMatrices {
    private YuvConversionMatrices() {
    }

    /**
     * Rows Y, U and V, each {r, g, b, offset}: a component is r*R + g*G + b*B + offset, all in 0..1.
     * BT.601 weighs red 0.299 and blue 0.114, BT.709 0.2126 and 0.0722; the video range maps Y to
     * 16..235 and U, V to 16..240 (of 255), the full range to 0..255.
     */
    @NonNull
    public static float[] getConvMatrixFromRgbToYuv(@NonNull ColorStd colorStd, @NonNull ColorRange colorRange) {
        final float kr = colorStd == ColorStd.BT601 ? 0.299f : 0.2126f;
        final float kb = colorStd == ColorStd.BT601 ? 0.114f : 0.0722f;
        final float kg = 1f - kr - kb;
        final boolean video = colorRange == ColorRange.VIDEO;
        final float yScale = video ? 219f / 255f : 1f;
        final float cScale = video ? 224f / 255f : 1f;
        final float yOffset = video ? 16f / 255f : 0f;
        final float cOffset = 128f / 255f;
        // U = (B - Y) / (2 (1 - kb)), V = (R - Y) / (2 (1 - kr))
        final float u = cScale / (2f * (1f - kb));
        final float v = cScale / (2f * (1f - kr));
        return new float[]{
                kr * yScale, kg * yScale, kb * yScale, yOffset,
                -kr * u, -kg * u, (1f - kb) * u, cOffset,
                (1f - kr) * v, -kg * v, -kb * v, cOffset,
        };
    }
}
