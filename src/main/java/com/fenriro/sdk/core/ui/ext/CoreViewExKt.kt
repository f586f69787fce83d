/*
 * Extension helpers for views: margin updates, adding the top system window inset to the top
 * margin, visibility toggles, alpha fades, one-shot layout and inset callbacks, throttled clicks,
 * and clearing RecyclerView decorations and tab tooltips. Both fade functions share a tag slot
 * holding the view's current animator. animateVisibilityAlpha sets that slot, and each new fade
 * cancels whatever is in it, so a later fade call replaces an earlier one.
 */
package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.annotation.Px
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.OneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.R
import com.google.android.material.tabs.TabLayout

/**
 * Each omitted side defaults to the view's current margin, so only named sides change; without
 * MarginLayoutParams the defaults are 0 and nothing is applied.
 */
fun View.updateMargin(
        @Px left: Int = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
        @Px top: Int = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
        @Px right: Int = (layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
        @Px bottom: Int = (layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
) {
    if (layoutParams is MarginLayoutParams) {
        // Assigning layoutParams back makes the view request a new layout with the new margins.
        layoutParams = (layoutParams as MarginLayoutParams).apply {
            setMargins(left, top, right, bottom)
        }
    }
}

fun View.addSystemWindowMargins(insets: WindowInsets) {
    // Adds to the existing top margin, so calls stack: a 16 px margin with a 24 px inset becomes
    // 40, and a second call makes it 64.
    updateMargin(top = ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + insets.systemWindowInsetTop)
}

fun Sequence<View>.addSystemWindowMargins(insets: WindowInsets) {
    forEach { it.addSystemWindowMargins(insets) }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visibleOrInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

/**
 * Also disables the view so it ignores input while hidden.
 */
fun View.hide() {
    visibility = View.INVISIBLE
    isEnabled = false
}

fun List<View>.gone() {
    forEach { view ->
        view.gone()
    }
}

/**
 * Fades from the current alpha, so a reversed fade continues from where the cancelled one stopped;
 * any fade still stored in the view's tag is cancelled first.
 */
fun View.setVisibleOrGoneWithAlpha(isVisible: Boolean): Animator {
    (getTag(R.id.tagCurrentAnimator) as? Animator)?.cancel()
    return if (isVisible) {
        animateVisibilityAlpha(alpha, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    visibility = View.VISIBLE
                }
            })
        }
    } else {
        animateVisibilityAlpha(alpha, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    // Becomes GONE only when the fade-out ends, so the view keeps its layout space
                    // while fading.
                    visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
        }
    }.also {
        it.start()
    }
}

/**
 * Works like setVisibleOrGoneWithAlpha, except a fade-out ends in INVISIBLE, so the view keeps its
 * layout space afterwards.
 */
fun View.setVisibleOrInvisibleWithAlpha(isVisible: Boolean): Animator {
    (getTag(R.id.tagCurrentAnimator) as? Animator)?.cancel()
    return if (isVisible) {
        animateVisibilityAlpha(alpha, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    visibility = View.VISIBLE
                }
            })
        }
    } else {
        animateVisibilityAlpha(alpha, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
        }
    }.also {
        it.start()
    }
}

private fun View.animateVisibilityAlpha(fromAlpha: Float, toAlpha: Float): ValueAnimator {
    return ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha).apply {
        // Stored under tagCurrentAnimator so the next fade call on this view can cancel it.
        setTag(R.id.tagCurrentAnimator, this)
        duration = 250
        interpolator = accelerateInterpolator
    }
}

/**
 *  Invokes [callback] once, after the next global layout pass.
 **/
inline fun View.measureView(crossinline callback: () -> Unit) {
    val root = this
    root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before calling back, so callback runs only for the first
            // layout pass after registration.
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback.invoke()
        }
    })
}

/**
 * The default interval comes from ClickIntervalProvider on each call; the listener receives its
 * milliseconds.
 */
inline fun View.setOneFirePerIntervalClickListener(
    interval: ClickInterval = ClickIntervalProvider.obtainInterval(),
    crossinline onClick: (View) -> Unit
) = setOnClickListener(OneFirePerIntervalClickListener(interval.milliseconds) { onClick(it) })

fun RecyclerView.removeDecorations() {
    // Always removes index 0, because each removal shrinks itemDecorationCount and shifts the rest
    // down.
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

fun TabLayout.disableTooltips() {
    for (i in 0 until tabCount) {
        // Tabs whose getTabAt result or view is null are skipped.
        getTabAt(i)?.view?.let { tabView ->
            TooltipCompat.setTooltipText(tabView, null) //disable tooltip
        }
    }
}

inline fun View.doOnApplyWindowInsets(crossinline block: (WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        // Unregisters after the first dispatch so block runs once; the insets are returned as
        // received.
        setOnApplyWindowInsetsListener(null)
        insets
    }
    // Asks the framework to dispatch insets, which triggers the listener above.
    requestApplyInsets()
}
