/*
 * Returns a default-constructed CameraConfig, reading nothing from the scope or the parameters;
 * each call to invoke builds a new instance.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraConfigDefinition : Function2<Scope, ParametersHolder, CameraConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraConfig {
        return CameraConfig()
    }
}
