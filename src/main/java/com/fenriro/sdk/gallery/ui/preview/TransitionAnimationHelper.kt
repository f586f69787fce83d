/*
 * Animates a view between a source Rect and its own on-screen bounds. animateAppearance records
 * the offset and scale between the two, snaps the view onto the Rect and animates it back.
 * animateDisappearance replays the recorded values to shrink the view onto the Rect again. The
 * values live in one singleton field, so an appearance must come before a disappearance, and a
 * later appearance overwrites them.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

internal object TransitionAnimationHelper {

    private var viewTransformation: ViewTransformation? = null

    fun animateAppearance(view: View, initialPosRect: Rect, duration: Long) {
        val viewPos = IntArray(2)
        view.getLocationOnScreen(viewPos)

        val left = viewPos[0]
        val top = viewPos[1]

        // Example: a Rect left of 100 against a view left of 40 gives leftDelta 60, and a Rect
        // width of 200 against a view width of 800 gives widthScale 0.25. A zero view size yields
        // an infinite or NaN scale.
        viewTransformation = ViewTransformation(
            leftDelta = (initialPosRect.left - left).toFloat(),
            topDelta = (initialPosRect.top - top).toFloat(),
            widthScale = initialPosRect.width().toFloat() / view.width.toFloat(),
            heightScale = initialPosRect.height().toFloat() / view.height.toFloat()
        )

        // With the pivot at the top-left corner, scaling keeps the left and top edges exactly
        // where the translation places them.
        view.pivotX = 0f
        view.pivotY = 0f
        viewTransformation?.let { transformation ->
            view.scaleX = transformation.widthScale
            view.scaleY = transformation.heightScale
            view.translationX = transformation.leftDelta
            view.translationY = transformation.topDelta
        }

        view.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
            .setInterpolator(AccelerateInterpolator()).setDuration(duration)
    }

    fun animateDisappearance(view: View, duration: Long, onEnd: () -> Unit) {
        // If no appearance was recorded, nothing animates and onEnd is never called.
        if (viewTransformation != null) {
            view.pivotX = 0f
            view.pivotY = 0f

            view.animate()
                .scaleX(viewTransformation!!.widthScale)
                .scaleY(viewTransformation!!.heightScale)
                .translationX(viewTransformation!!.leftDelta)
                .translationY(viewTransformation!!.topDelta)
                .setInterpolator(DecelerateInterpolator()).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd.invoke()
                    }
                })
        }
    }

    data class ViewTransformation(
        val leftDelta: Float, val topDelta: Float, val widthScale: Float, val heightScale: Float
    )
}
