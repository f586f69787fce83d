package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler
import du.a_2
import org.koin.core.scope.Scope

/**
 * Needs nothing from the scope; each call returns a new handler.
 */
internal object ExportResultHandlerDefinition : Function2<Scope, a_2, ExportResultHandler> {
    override fun invoke(
        scope: Scope,
        params: a_2
    ): ExportResultHandler = ExportResultHandler()

}
