/*
 * Maps core Speed values to selectable camera speeds, each paired with a display string.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.Speed

enum class CameraSpeed(val speed: Speed, @StringRes val textRes: Int) {
    X05(Speed.X05, R.string.speed_0_5),
    X1(Speed.X1, R.string.speed_1),
    X2(Speed.X2, R.string.speed_2),
    X3(Speed.X3, R.string.speed_3);

    companion object {
        val DEFAULT = X1

        /**
         * Any speed without a matching entry resolves to X1, so the result is never null.
         */
        fun fromSpeed(speed: Speed) = values().firstOrNull { it.speed == speed } ?: DEFAULT
    }
}
