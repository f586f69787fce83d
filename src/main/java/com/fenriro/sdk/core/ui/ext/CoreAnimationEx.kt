/*
 * Builds property animations for views and runs groups of them together. The helpers create alpha
 * and translation animators with a shared accelerate interpolator. Translation animators are plain
 * ValueAnimators whose update listeners write translationX or translationY. Callers join animators
 * with `+` or collect them in arrays and pass them to Array.animate, which plays them together in
 * an AnimatorSet and starts it at once.
 */
package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator

internal const val EXTRA_FAST_ANIMATION_DURATION_MS = 100L
internal const val FAST_ANIMATION_DURATION_MS = 150L
internal const val DEFAULT_ANIMATION_DURATION_MS = 250L
/**
 * One interpolator instance is reused by every animator built in this file.
 */
internal val accelerateInterpolator = AccelerateInterpolator()

// region View animator ext
internal fun View.animateAlpha(alpha: Float) =
    ObjectAnimator.ofFloat(this, "alpha", alpha)
        .apply {
            // With a single value, ObjectAnimator reads the starting alpha from the view when the
            // animation starts, so the fade begins from whatever alpha the view has then.
            duration = DEFAULT_ANIMATION_DURATION_MS
            interpolator = accelerateInterpolator
        }

/**
 * Explicit start and end, so alpha jumps to fromAlpha when the animation starts.
 */
internal fun View.animateAlpha(fromAlpha: Float, toAlpha: Float) =
    ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha)
        .apply {
            duration = DEFAULT_ANIMATION_DURATION_MS
            interpolator = accelerateInterpolator
        }

/**
 * One animator per view, each to the same target alpha; an empty collection gives an empty array,
 * which animate turns into null.
 */
internal fun Collection<View>.animateAlpha(alpha: Float): Array<ValueAnimator> =
    map { ObjectAnimator.ofFloat(it, "alpha", alpha) }
        .onEach {
            it.duration = DEFAULT_ANIMATION_DURATION_MS
            it.interpolator = accelerateInterpolator
        }
        .toTypedArray()

/**
 * Fades the view in while moving it left by measuredWidth plus additionalShift. With translationX
 * 0, width 200 and shift 20, the X range is 0 to -220. Both ends are read when this is called, not
 * when the animation starts.
 */
internal fun View.fadeInLeft(additionalShift: Float = 0f): Array<ValueAnimator> =
    arrayOf(
        animateAlpha(1f),
        prepareXShiftAnimator(
            this,
            floatArrayOf(translationX, translationX - measuredWidth - additionalShift)
        )
    )

/**
 * Fades out while moving right by the same distance, e.g. 0 to 220 for width 200 and shift 20.
 */
internal fun View.fadeOutLeft(additionalShift: Float = 0f): Array<ValueAnimator> =
    arrayOf(
        animateAlpha(0f),
        prepareXShiftAnimator(
            this,
            floatArrayOf(translationX, translationX + measuredWidth + additionalShift)
        )
    )

/**
 * Wraps one animator in an array so it takes the same AnimatorSet path. The interpolator cannot be
 * passed here, so the default applies.
 */
internal inline fun <reified T : Animator> T.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    noinline onAnimationStart: () -> Unit = {},
    noinline onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0,
    noinline animationInProgressCallback: (Boolean) -> Unit = {},
): AnimatorSet? = arrayOf(this).animate(
    duration = duration,
    onAnimationStart = onAnimationStart,
    onAnimationEnd = onAnimationEnd,
    startDelay = startDelay,
    animationInProgressCallback = animationInProgressCallback
)

internal fun <T : Animator> Array<T>.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    onAnimationStart: () -> Unit = {},
    onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0,
    animationInProgressCallback: (Boolean) -> Unit = {},
    interpolator: BaseInterpolator = accelerateInterpolator,
): AnimatorSet? {
    // With nothing to play, no set is created and no callbacks fire, so a caller waiting on
    // onAnimationEnd must handle null.
    if (isEmpty()) return null
    return AnimatorSet().apply {
        // The set's duration and interpolator override those of each child, so the values set by
        // the helpers above are replaced.
        this.duration = duration
        this.startDelay = startDelay
        playTogether(*this@animate)
        addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onAnimationStart.invoke()
                    animationInProgressCallback.invoke(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onAnimationEnd.invoke()
                    animationInProgressCallback.invoke(false)
                }

                // On cancel the framework also calls onAnimationEnd afterwards, so the end
                // callback and the false flag run once from each method.
                override fun onAnimationCancel(animation: Animator) {
                    onAnimationEnd.invoke()
                    animationInProgressCallback.invoke(false)
                }

                override fun onAnimationRepeat(animation: Animator) = Unit
            }
        )
        this.interpolator = interpolator
        // The returned set is already running, or is waiting out startDelay.
        start()
    }
}

/**
 * Joins two animators of the same type into an array for animate, e.g. `a + b`.
 */
internal inline operator fun <reified T : Animator> T.plus(animator: T) = arrayOf(this, animator)

internal fun Animator.stopIfRunning() {
    // end() is called first so the animated properties land on their final values instead of
    // stopping midway.
    if (isRunning) {
        end()
        cancel()
    }
}

// endregion

// region Value of animator ext
@Suppress("ComplexMethod")
private fun prepareXShiftAnimator(view: View, xShiftRange: FloatArray): ValueAnimator =
    ValueAnimator.ofFloat(*xShiftRange).apply {
        interpolator = accelerateInterpolator
        // Writes each frame's value to translationX; the cast holds because ofFloat produces Float
        // values.
        addUpdateListener { valueAnimator -> view.translationX = valueAnimator.animatedValue as Float }
    }

private fun prepareYShiftAnimator(view: View, yShiftRange: FloatArray): ValueAnimator =
    ValueAnimator.ofFloat(*yShiftRange).apply {
        interpolator = accelerateInterpolator
        addUpdateListener { valueAnimator -> view.translationY = valueAnimator.animatedValue as Float }
    }

/**
 * Moves from the current translationY by yShift. A negative shift moves up and a positive shift
 * moves down.
 */
internal fun View.translateYAnimator(yShift: Float): ValueAnimator =
    prepareYShiftAnimator(this, floatArrayOf(translationY, translationY + yShift))

internal fun List<View>.translateYAnimators(yShift: Float): Array<ValueAnimator> =
    map { it.translateYAnimator(yShift) }.toTypedArray()

/**
 * Shifts down by the view's height, e.g. 0 to 300 for a 300-pixel view. Height is read at call
 * time, so a view that is not laid out yet gives 0 and does not move.
 */
internal fun View.shiftToBottomAnimator(): ValueAnimator =
    prepareYShiftAnimator(this, floatArrayOf(translationY, translationY + height))

internal fun View.shiftToTopAnimator(): ValueAnimator =
    prepareYShiftAnimator(this, floatArrayOf(translationY, translationY - height))

/**
 * Uses absolute start and end values and ignores the current translationY.
 */
internal fun View.yShiftAnimator(
    startPosition: Float,
    endPosition: Float,
): ValueAnimator = prepareYShiftAnimator(this, floatArrayOf(startPosition, endPosition))
// endregion
