package com.fenriro.sdk.core.ui

import android.animation.Animator

/**
 * Animator listener with no-op default implementations
 */
interface AnimatorCallback : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        /* noop */
    }

    override fun onAnimationStart(animation: Animator) {
        /* noop */
    }

    override fun onAnimationCancel(animation: Animator) {
        /* noop */
    }

    override fun onAnimationRepeat(animation: Animator) {
        /* noop */
    }

    /**
     * Not part of Animator.AnimatorListener, so Animator never calls it; only code that invokes it
     * directly does.
     */
    fun onAnimationUpdate(animation: Animator) {
        /* noop */
    }
}
