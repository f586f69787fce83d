/*
 * Creates view animators for the bottom margin and for uniform scale, and stops running animators;
 * neither builder starts its animator.
 */
package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.fenriro.sdk.core.ui.ext.accelerateInterpolator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R

/**
 * With no target object, only the update listener changes the margin; the view tag lets other code
 * find this animator.
 */
fun View.bottomMarginAnimator(from: Int, to: Int): ValueAnimator = ObjectAnimator.ofInt(from, to).apply {
    addUpdateListener {
        val value = it.animatedValue as Int
        updateMargin(bottom = value)
    }
    this@bottomMarginAnimator.setTag(R.id.tag_current_animator, this)
    duration = 250L
    interpolator = accelerateInterpolator
}

fun View.scaleAnimator(targetScale: Float): ValueAnimator {
    // Starts from the current scaleY and writes each value to both axes.
    return ValueAnimator.ofFloat(scaleY, targetScale).apply {
        interpolator = accelerateInterpolator
        addUpdateListener {
            scaleX = it.animatedValue as Float
            scaleY = it.animatedValue as Float
        }
    }
}

fun Animator.stopIfRunning() {
    if (isRunning) {
        end()
        cancel()
    }
}
