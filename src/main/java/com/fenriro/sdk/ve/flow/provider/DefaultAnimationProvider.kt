/*
 * Supplies one full-screen countdown view and drives it. provideView builds the view on its first
 * call and returns that same view on every later call. animate, cancel and setCallback act only on
 * a view that already exists, so calling them before provideView does nothing.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView

/** The voice-over countdown: [TimerCounterAnimationView] counting down three seconds. */
internal class DefaultAnimationProvider : AnimationProvider {

    private companion object {
        const val COUNTDOWN_MS = 3_000L
    }

    private var animationView: TimerCounterAnimationView? = null

    override fun provideView(context: Context): TimerCounterAnimationView =
        animationView ?: TimerCounterAnimationView(context).apply {
            // The view fills its parent FrameLayout and is centred in it; once the view exists,
            // the context passed to later calls is not used.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        }.also { animationView = it }

    override fun animate() {
        animationView?.playAnimation(duration = COUNTDOWN_MS, reverse = true)
    }

    override fun pause() {
        // do nothing
    }

    override fun cancel() {
        // The cancel call is made only while the countdown is running, so cancelling an idle view
        // leaves it untouched.
        if (animationView?.isAnimating == true) animationView?.cancelAnimation()
    }

    /** A callback set before provideView() is dropped, as the view does not exist yet. */
    override fun setCallback(callback: AnimatorCallback) {
        animationView?.setAnimatorListener(callback)
    }
}
