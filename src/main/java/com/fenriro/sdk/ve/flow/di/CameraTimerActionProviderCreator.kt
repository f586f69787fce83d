/*
 * Builds the CameraTimerActionProvider for Koin and gives it the CameraTimerStateProvider resolved
 * from the scope. A timer state binding must therefore be reachable, or Koin throws at creation.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerActionProviderCreator : Function2<Scope, ParametersHolder, CameraTimerActionProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerActionProvider = CameraTimerActionProvider(
        timerStateProvider = scope.get<CameraTimerStateProvider>(CameraTimerStateProvider::class, null, null)
    )
}
