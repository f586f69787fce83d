/*
 * Koin definition that builds an EditorSessionProvider, resolving its session params provider by
 * type from the same scope; Koin fails the lookup if none is registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.session.EditorSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EditorSessionProviderDefinition: Scope.(ParametersHolder) -> EditorSessionProvider =
    {
        EditorSessionProvider(
            sessionParamsProvider = get(),
        )
    }
