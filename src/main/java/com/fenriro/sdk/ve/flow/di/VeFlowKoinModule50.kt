package com.fenriro.sdk.ve.flow.di

import animation.TransitionConfig
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeFlowKoinModule50 : Lambda<TransitionConfig>(2), Function2<Scope, ParametersHolder, TransitionConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransitionConfig {
        // TransitionConfig is built with its constructor defaults; nothing is read from scope.
        return TransitionConfig()
    }
}
