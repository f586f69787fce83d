/*
 * Returns a default-constructed TransitionConfig; neither the scope nor the parameters are
 * consulted, so it needs no other definitions.
 */
package com.fenriro.sdk.ve.flow.di

import animation.TransitionConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeFlowKoinModule50 : Function2<Scope, ParametersHolder, TransitionConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransitionConfig {
        return TransitionConfig()
    }
}
