/*
 * Koin definition that satisfies SessionParamsProvider with the EditorSessionHelper resolved from
 * the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionParamsProviderDefinition : Function2<Scope, ParametersHolder, SessionParamsProvider> {
    /**
     * No new object is built; the resolved helper is returned as-is.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): SessionParamsProvider = scope.get<EditorSessionHelper>()
}
