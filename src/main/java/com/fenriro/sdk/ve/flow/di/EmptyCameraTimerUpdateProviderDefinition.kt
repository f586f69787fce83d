/*
 * Supplies the CameraTimerUpdateProvider binding by constructing an
 * EmptyCameraTimerUpdateProvider. Nothing is read from the scope or the parameters, so resolving
 * it depends on no other definitions.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.ve.flow.provider.EmptyCameraTimerUpdateProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyCameraTimerUpdateProviderDefinition : Function2<Scope, ParametersHolder, CameraTimerUpdateProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerUpdateProvider {
        return EmptyCameraTimerUpdateProvider()
    }
}
