package com.fenriro.sdk.core

import androidx.annotation.Keep

/**
 * Aspect ratio data class.
 * Example rectangle w/h = 640/480 has aspect ratio 4/3.
 * Example rectangle w/h = 480/640 has aspect ratio 3/4 but it's vertical orientation.
 * Use `getForOrientation()` extension in order to unify aspect ratios with the same orientation.
 *
 * @property aspect w/h ratio
 */
@Keep
data class AspectRatio(val aspect: Double)
