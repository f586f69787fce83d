/*
 * Exposes EditorConfig's trimmerMinSourceVideoDurationMs as a plain Long definition, resolved from
 * the EditorConfig in the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrimmerMinSourceVideoDurationDefinition : Function2<Scope, ParametersHolder, Long> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): Long {
        return koin.get<EditorConfig>().trimmerMinSourceVideoDurationMs
    }
}
