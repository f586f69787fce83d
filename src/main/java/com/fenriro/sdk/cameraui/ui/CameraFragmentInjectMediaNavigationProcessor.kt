/*
 * Defers resolving the media navigation processor until call time: each invoke fetches it from the
 * Koin scope bound to the stored component, forwards the optional qualifier and parameters, and
 * returns it as Any.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [MediaNavigationProcessor] from the Koin scope of the given component.
 */
class CameraFragmentInjectMediaNavigationProcessor(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<Any>(0), () -> Any {
    /**
     * The opt-in covers the internal getKoinScope call.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(MediaNavigationProcessor::class, qualifier, parameters)
}
