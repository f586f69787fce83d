/*
 * Binds CameraExposureAnimationProvider to SimpleExposureAnimationProvider, built with no
 * arguments. Nothing is read from the scope or the parameters, so each invocation just returns a
 * new instance.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.ve.flow.provider.SimpleExposureAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SimpleExposureAnimationProviderDefinition: Function2<Scope, ParametersHolder, CameraExposureAnimationProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraExposureAnimationProvider {
        return SimpleExposureAnimationProvider()
    }
}
