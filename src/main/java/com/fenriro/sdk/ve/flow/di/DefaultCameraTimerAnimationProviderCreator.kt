/*
 * Supplies a new DefaultCameraTimerAnimationProvider as the CameraTimerAnimationProvider binding
 * on each invoke. It is built with no arguments and reads nothing from the scope or the
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.ve.flow.provider.DefaultCameraTimerAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultCameraTimerAnimationProviderCreator : Function2<Scope, ParametersHolder, CameraTimerAnimationProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerAnimationProvider = DefaultCameraTimerAnimationProvider()
}
