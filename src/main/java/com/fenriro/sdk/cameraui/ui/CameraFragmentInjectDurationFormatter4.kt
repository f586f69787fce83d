/*
 * Behaves like the other two formatter resolvers here: construction only stores the component,
 * qualifier and parameters, and each invoke does a fresh scope lookup.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.data.DurationFormatter
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [DurationFormatter] from the Koin scope of the given component.
 */
class CameraFragmentInjectDurationFormatter4(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<Any>(0), () -> Any {
    /**
     * If no definition matches, Koin's get throws an exception instead of returning null.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(DurationFormatter::class, qualifier, parameters)
}
