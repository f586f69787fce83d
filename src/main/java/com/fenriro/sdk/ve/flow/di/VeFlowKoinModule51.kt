/*
 * Returns a default-constructed RecordingConfig; neither the scope nor the parameters are
 * consulted, so it needs no other definitions.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import recording.RecordingConfig

internal object VeFlowKoinModule51 : Function2<Scope, ParametersHolder, RecordingConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RecordingConfig {
        return RecordingConfig()
    }
}
