/*
 * Koin definition function that always returns the CoverProvider.NONE constant, ignoring both the
 * scope and any parameters passed in.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.CoverProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Disable providing a cover by default
 */
internal object CoverProviderDefinition : Function2<Scope, ParametersHolder, CoverProvider> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): CoverProvider {
        return CoverProvider.NONE
    }
}
