package com.fenriro.sdk.core

import androidx.annotation.Keep

/**
 * Defines the rotation substances for the SDK
 */
@Keep
enum class Rotation(val angle: Int) {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    /**
     * @return the next [Rotation] that will be in 90 degrees to clockwise
     */
    fun rotate(): Rotation =
        when (this) {
            ROTATION_0 -> ROTATION_90
            ROTATION_90 -> ROTATION_180
            ROTATION_180 -> ROTATION_270
            ROTATION_270 -> ROTATION_0
        }

    companion object {
        /**
         * @return [Rotation] enum from the Int angles where 0 degrees is default value in case
         * this function receive the wrong angle
         */
        fun fromAngle(angle: Int): Rotation =
            when (angle) {
                ROTATION_90.angle -> ROTATION_90
                ROTATION_180.angle -> ROTATION_180
                ROTATION_270.angle -> ROTATION_270
                else -> ROTATION_0
            }
    }
}
