/*
 * Koin definition that builds a new CaptionResultsParser on every invoke and uses nothing from the
 * scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionResultsParserDefinition : Function2<Scope, ParametersHolder, CaptionResultsParser> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        CaptionResultsParser()
}
