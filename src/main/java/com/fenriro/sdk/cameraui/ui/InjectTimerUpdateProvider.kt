/*
 * Looks up a CameraTimerUpdateProvider in the given component's Koin scope on each call, using the
 * stored qualifier and parameters definition.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider

/**
 * Resolves [CameraTimerUpdateProvider] from the dependency scope of the given component.
 */
class InjectTimerUpdateProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<Any> {
    /**
     * Koin's get throws when the scope has no matching definition; the opt-in covers the internal
     * getKoinScope call.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(CameraTimerUpdateProvider::class, qualifier, parameters)
}
