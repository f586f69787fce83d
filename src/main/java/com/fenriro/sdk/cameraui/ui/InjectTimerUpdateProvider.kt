package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider

/**
 * Resolves [CameraTimerUpdateProvider] from the dependency scope of the given component.
 */
class InjectTimerUpdateProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: eu.a_2?,
    val parameters: Function0<Any?>?
) : Function0<Any> {
    /**
     * Nothing is cached here; every invoke resolves again and returns Any.
     */
    override fun invoke(): Any =
        qt.a_2.a(callbacks).f(CameraTimerUpdateProvider::class, qualifier, parameters)
}
