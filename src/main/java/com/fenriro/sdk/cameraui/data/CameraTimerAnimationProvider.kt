/*
 * View that plays the countdown for a TimerEntry. It can be paused or cancelled, reports through
 * an optional AnimatorCallback and exposes whether it is running.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.ui.AnimatorCallback

interface CameraTimerAnimationProvider : ViewProvider {
    val isInProgress: Boolean

    fun animate(timerEntry: TimerEntry)
    fun pause()
    fun cancel()
    fun setCallback(callback: AnimatorCallback?)
}
