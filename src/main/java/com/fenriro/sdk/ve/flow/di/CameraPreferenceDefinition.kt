/*
 * Koin definition that creates a CameraPreference from the Context bound in the scope; resolution
 * parameters are not read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraPreference
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraPreferenceDefinition : Function2<Scope, ParametersHolder, CameraPreference> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraPreference {
        return CameraPreference(
            context = scope.get()
        )
    }

}
