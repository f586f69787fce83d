/*
 * Plays the timer countdown with a Lottie animation loaded from a raw resource. provideView builds
 * and caches a centered square LottieAnimationView set to negative speed, so it plays backward
 * toward the first frame. animate starts playback and then moves progress to the timer's share of
 * the ten-second maximum, so shorter timers run only the tail of the same animation.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.ve.flow.R

/** The class implements a lottie-based timer counter animation */
internal class LottieCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    private companion object {
        const val MAX_TIMER_DURATION_MS = 10_000L
    }

    private var animationView: LottieAnimationView? = null

    private fun buildView(context: Context): LottieAnimationView {
        val animationView = LottieAnimationView(context).apply {
            val animationViewSize = context.resources.getDimensionPixelSize(R.dimen.camera_timer_animation_size)
            layoutParams = FrameLayout.LayoutParams(animationViewSize, animationViewSize).apply {
                gravity = Gravity.CENTER
            }
            setAnimation(R.raw.camera_timer_animation)
            //show last frame at start of animation
            speed = -1F
        }
        this.animationView = animationView
        return animationView
    }


    override fun animate(state: TimerEntry) {
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.apply {
            playAnimation()
            // Set after playAnimation so it replaces the starting frame chosen for reverse
            // playback; a 3 000 ms entry gives 0.3 and runs from there back to 0.
            progress = state.durationMs.toFloat() / MAX_TIMER_DURATION_MS
        }
    }

    override fun cancel() {
        animationView?.cancelAnimation()
    }

    override val isInProgress: Boolean
        get() = animationView?.isAnimating ?: false

    override fun pause() {
        animationView?.pauseAnimation()
    }

    override fun provideView(context: Context): LottieAnimationView =
        animationView ?: buildView(context)

    override fun setCallback(callback: AnimatorCallback?) {
        animationView?.apply {
            // Clearing first keeps only the latest callback attached; without it each call would
            // add another listener and earlier callbacks would keep firing.
            removeAllAnimatorListeners()
            addAnimatorListener(callback)
        }
    }
}
