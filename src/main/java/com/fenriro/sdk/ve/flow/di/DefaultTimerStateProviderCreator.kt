/*
 * Binds CameraTimerStateProvider to a new DefaultTimerStateProvider built with no arguments.
 * CameraTimerActionProviderCreator resolves this same type from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.ve.flow.provider.DefaultTimerStateProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultTimerStateProviderCreator : Function2<Scope, ParametersHolder, CameraTimerStateProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerStateProvider = DefaultTimerStateProvider()
}
