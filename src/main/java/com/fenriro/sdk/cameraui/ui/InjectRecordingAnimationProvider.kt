package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider

/**
 * Resolves [CameraRecordingAnimationProvider] from the dependency scope of the given component.
 */
class InjectRecordingAnimationProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: eu.a_2?,
    val parameters: Function0<Any?>?
) : Function0<Any> {
    /**
     * Resolves again on every invoke; qualifier and parameters may be null and are passed as
     * given.
     */
    override fun invoke(): Any =
        qt.a_2.a(callbacks).f(CameraRecordingAnimationProvider::class, qualifier, parameters)
}
