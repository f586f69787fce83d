/*
 * Binds the AnimationProvider interface to DefaultAnimationProvider. The definition needs nothing
 * from the scope or its parameters and constructs a new provider each time it is invoked.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.provider.DefaultAnimationProvider
import com.fenriro.sdk.core.data.AnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultAnimationProviderDefinition : Function2<Scope, ParametersHolder, AnimationProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AnimationProvider {
        return DefaultAnimationProvider()
    }
}
