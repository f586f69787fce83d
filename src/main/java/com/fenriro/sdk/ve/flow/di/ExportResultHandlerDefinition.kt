/*
 * Koin definition that binds ExportResultHandler to a new DefaultExportResultHandler; nothing is
 * resolved from the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.export.DefaultExportResultHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportResultHandlerDefinition : Function2<Scope, ParametersHolder, ExportResultHandler> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ExportResultHandler = DefaultExportResultHandler()

}
