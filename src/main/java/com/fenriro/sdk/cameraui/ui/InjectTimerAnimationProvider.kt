package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider

/**
 * Resolves [CameraTimerAnimationProvider] from the dependency scope of the given component.
 */
class InjectTimerAnimationProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: eu.a_2?,
    val parameters: Function0<Any?>?
) : Function0<Any> {
    /**
     * Each call repeats the lookup; the caller must cast the Any result.
     */
    override fun invoke(): Any =
        qt.a_2.a(callbacks).f(CameraTimerAnimationProvider::class, qualifier, parameters)
}
