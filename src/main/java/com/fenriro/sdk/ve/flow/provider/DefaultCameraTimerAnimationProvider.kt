/*
 * Supplies the camera countdown view and drives it. provideView builds a TimerCounterAnimationView
 * styled through the theme's cameraTimerAnimationStyle attribute, gives it square layout params
 * centered for a FrameLayout parent, and caches it. animate, cancel, setCallback and isInProgress
 * all act on that cached view, so provideView must run first. pause does nothing, so a running
 * countdown can only be cancelled.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.ve.flow.R

/** Default timer animation based on [TimerCounterAnimationView] styled by a theme attribute.
 */
internal class DefaultCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    private companion object {
        const val MAX_TIMER_DURATION_MS = 10_000L
    }

    /**
     * Built and cached by provideView(); until then animate, cancel and setCallback do nothing and
     * isInProgress is false.
     */
    private var animationView: TimerCounterAnimationView? = null

    private fun buildView(context: Context): TimerCounterAnimationView {
        // The style resource id is looked up on the caller's context theme, so the view takes
        // whichever style the hosting theme assigns.
        val contextThemeWrapper = ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.cameraTimerAnimationStyle))

        val timerAnimationView = TimerCounterAnimationView(contextThemeWrapper).apply {
            val animationViewSize = context.resources.getDimensionPixelSize(R.dimen.camera_timer_animation_size)
            layoutParams = FrameLayout.LayoutParams(animationViewSize, animationViewSize).apply {
                gravity = Gravity.CENTER
            }
        }
        animationView = timerAnimationView
        return timerAnimationView
    }


    override fun animate(state: TimerEntry) {
        // The limit is checked before the null-safe call, so an over-long entry throws
        // IllegalArgumentException even when no view exists: 10 000 ms passes, 10 001 ms fails.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.playAnimation(duration = state.durationMs)
    }

    override fun cancel() {
        if (isInProgress) animationView?.cancelAnimation()
    }

    override fun pause() {
        // do nothing
    }

    override val isInProgress: Boolean
        get() = animationView?.isAnimating ?: false

    /**
     * Once cached, the view is returned whatever context is passed in, so it keeps the theme and
     * resources of the first caller.
     */
    override fun provideView(context: Context): TimerCounterAnimationView =
        animationView ?: buildView(context)

    override fun setCallback(callback: AnimatorCallback?) {
        animationView?.setAnimatorListener(callback)
    }
}
