package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Takes no scope dependencies or parameters; each call builds a fresh
 * AcceptingMediaNavigationProcessor.
 */
internal object MediaNavigationProcessorDefinition : Function2<Scope, ParametersHolder, MediaNavigationProcessor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaNavigationProcessor =
        AcceptingMediaNavigationProcessor()
}
