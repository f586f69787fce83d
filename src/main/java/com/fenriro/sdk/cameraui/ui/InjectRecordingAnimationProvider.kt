/*
 * Each call resolves a CameraRecordingAnimationProvider from the Koin scope of the given component
 * and returns it typed as Any, for the caller to cast.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider

/**
 * Resolves [CameraRecordingAnimationProvider] from the dependency scope of the given component.
 */
class InjectRecordingAnimationProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<Any> {
    /**
     * The opt-in covers Koin's internal getKoinScope; the qualifier and parameters are passed
     * unchanged to the scope lookup.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(CameraRecordingAnimationProvider::class, qualifier, parameters)
}
