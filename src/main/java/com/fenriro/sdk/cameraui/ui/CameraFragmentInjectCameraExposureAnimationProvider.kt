/*
 * Wraps a Koin lookup in a zero-argument function: construction resolves nothing, and each invoke
 * asks the component's scope for the provider with the stored qualifier and parameters, returning
 * it typed as Any.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [CameraExposureAnimationProvider] from the Koin scope of the given component.
 */
class CameraFragmentInjectCameraExposureAnimationProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<Any>(0), () -> Any {
    /**
     * The opt-in is needed because getKoinScope is internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(CameraExposureAnimationProvider::class, qualifier, parameters)
}
