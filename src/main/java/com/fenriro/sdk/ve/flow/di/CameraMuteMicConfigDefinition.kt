/*
 * Koin definition that ignores its scope and parameters and returns a default-constructed
 * CameraMuteMicConfig on every invocation.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraMuteMicConfigDefinition : Function2<Scope, ParametersHolder, CameraMuteMicConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraMuteMicConfig = CameraMuteMicConfig()
}
