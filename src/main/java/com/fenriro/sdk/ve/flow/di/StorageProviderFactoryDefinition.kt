/*
 * Exposes the DraftManager as the StorageProviderFactory by resolving and casting it, so no
 * separate object is built. If the resolved DraftManager does not implement
 * StorageProviderFactory, the cast throws ClassCastException.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StorageProviderFactoryDefinition : Function2<Scope, ParametersHolder, StorageProviderFactory> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StorageProviderFactory {
        return scope.get<DraftManager>() as StorageProviderFactory
    }
}
