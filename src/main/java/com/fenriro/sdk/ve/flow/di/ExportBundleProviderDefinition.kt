/*
 * Koin definition exposing an ExtendedExportBundleProvider under the ExportBundleProvider type,
 * with both constructor arguments taken from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.flow.export.ExtendedExportBundleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides extended export bundle data.
 */
internal object ExportBundleProviderDefinition :
    Function2<Scope, ParametersHolder, ExportBundleProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportBundleProvider {
        // Each argument resolves by its constructor parameter type, and a missing binding aborts
        // construction.
        return ExtendedExportBundleProvider(scope.get(), scope.get())
    }
}
