/*
 * Resolves a CameraTimerAnimationProvider from the component's Koin scope each time it is invoked;
 * no instance is cached here, so each call asks the scope again.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider

/**
 * Resolves [CameraTimerAnimationProvider] from the dependency scope of the given component.
 */
class InjectTimerAnimationProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<Any> {
    /**
     * getKoinScope is internal Koin API, which is why the opt-in annotation is needed.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(CameraTimerAnimationProvider::class, qualifier, parameters)
}
