/*
 * A view provider whose animation can be started, paused, cancelled and reported through a
 * callback.
 */
package com.fenriro.sdk.core.data

import com.fenriro.sdk.core.ui.AnimatorCallback

interface AnimationProvider: ViewProvider {
    fun animate()
    fun pause()
    fun cancel()
    fun setCallback(callback: AnimatorCallback)
}
