package com.fenriro.sdk.veui.ui.widget.animator

import android.view.animation.Interpolator

/**
 * Runs an animation backwards: linear from 1 down to 0.
 */
class ReverseInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - input
}
