/*
 * Gives Koin a BlurOptionsProvider made by BlurOptionsProviderFactory.create(). It takes no
 * dependencies from the scope and ignores the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import p1.BlurOptionsProvider
import p1.BlurOptionsProviderFactory

internal object BlurOptionsProviderCreator : Function2<Scope, ParametersHolder, BlurOptionsProvider> {
    override operator fun invoke(s: Scope, i: ParametersHolder): BlurOptionsProvider = BlurOptionsProviderFactory.create()
}
