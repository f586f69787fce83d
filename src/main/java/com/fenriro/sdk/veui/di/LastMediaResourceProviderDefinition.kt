/*
 * Answers requests for LastMediaResourceProvider with the EditorMediaContentLoader from the scope,
 * so that loader must be registered for this lookup to succeed.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LastMediaResourceProviderDefinition :
    Function2<Scope, ParametersHolder, LastMediaResourceProvider> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): LastMediaResourceProvider {
        return koin.get<EditorMediaContentLoader>()
    }
}
