/*
 * Answers requests for SimpleMediaDataProvider with the EditorMediaContentLoader from the scope,
 * so that loader must be registered for this lookup to succeed.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SimpleMediaDataProviderDefinition : Function2<Scope, ParametersHolder, SimpleMediaDataProvider> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): SimpleMediaDataProvider {
        return koin.get<EditorMediaContentLoader>()
    }
}
