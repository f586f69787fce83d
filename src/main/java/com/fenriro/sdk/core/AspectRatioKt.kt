@file:JvmName("AspectRatioKt")

package com.fenriro.sdk.core

/**
 * Aspect ratio is called to be vertical when it's less than 1.
 * Example of aspect ratio: 640/480 = 4/3. For such ratio
 * `isVerticalOrientation()` returns false
 */
fun AspectRatio.isVerticalOrientation() = this.aspect < 1.0

/**
 * In case if we really need to use certain orientation for the aspect ratio
 * we can use this function. For example we have ratio 640/480=4/3
 * and we want vertical orientation then result will be 3/4
 *
 * @param vertical true is vertical
 * false is horizontal
 */
fun AspectRatio.getForOrientation(vertical: Boolean): AspectRatio =
        if (this.isVerticalOrientation() && vertical || !this.isVerticalOrientation() && !vertical) {
            // The orientation already matches, so the same instance is returned.
            this
        } else {
            // Taking the reciprocal flips the orientation, so 4/3 becomes 3/4. A ratio of exactly
            // 1.0 counts as horizontal.
            AspectRatio(1 / this.aspect)
        }
