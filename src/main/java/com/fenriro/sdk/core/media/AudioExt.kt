/*
 * Converts volume between integer percent and float fraction, e.g. 50 becomes 0.5f and 0.456f
 * rounds to 46.
 */
package com.fenriro.sdk.core.media

import androidx.annotation.FloatRange
import kotlin.math.roundToInt

const val VOLUME_MAX = 1.0f
const val VOLUME_MIN = 0.0f
const val VOLUME_UNKNOWN = -1f

fun Int.asSystemAudioVolume(): Float = this / 100f
fun @receiver:FloatRange(from = 0.0, to = 1.0) Float.asUserAudioVolume(): Int = (this * 100).roundToInt()
