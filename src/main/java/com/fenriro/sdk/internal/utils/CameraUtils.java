/*
 * Converts a player quarter-turn orientation plus a horizontal mirror flag into the effect
 * player's image orientation.
 */
package com.fenriro.sdk.internal.utils;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FullImageData;

public final class CameraUtils {
    private CameraUtils() {
    }

    /** The image orientation for a rotation and a horizontal flip. */
    @NonNull
    public static FullImageData.Orientation makeFullImageDataOrientation(
            @NonNull Orientation rotation, boolean flipX) {
        final CameraOrientation cameraOrientation;
        switch (rotation) {
            case RIGHT:
                cameraOrientation = CameraOrientation.DEG_90;
                break;
            case DOWN:
                cameraOrientation = CameraOrientation.DEG_180;
                break;
            case LEFT:
                cameraOrientation = CameraOrientation.DEG_270;
                break;
            // UP and any value not listed above land here and give DEG_0; for example RIGHT gives
            // DEG_90.
            default:
                cameraOrientation = CameraOrientation.DEG_0;
                break;
        }
        // The third slot is left at 0 here, whereas handleImageProcess in OffscreenPlayerThread
        // fills it from the accelerometer device orientation.
        return new FullImageData.Orientation(cameraOrientation, flipX, 0);
    }
}
