/*
 * Creates the ExportSessionHelper binding as a FlowExportSessionHelper that receives the
 * DraftManager resolved from the scope. The parameters are ignored, and a missing DraftManager
 * definition makes Koin throw.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.session.FlowExportSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportSessionHelperCreator : Function2<Scope, ParametersHolder, ExportSessionHelper> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ExportSessionHelper = FlowExportSessionHelper(
        draftManager = scope.get<DraftManager>(DraftManager::class, null, null)
    )
}
