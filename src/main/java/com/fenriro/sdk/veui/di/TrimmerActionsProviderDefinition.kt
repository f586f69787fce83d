/*
 * Koin definition that provides DefaultTrimmerActionsProvider under the TrimmerActionsProvider
 * type, so the trimmer view model definition receives this implementation when it resolves that
 * type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.DefaultTrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TrimmerActionsProviderDefinition: Scope.(ParametersHolder) -> TrimmerActionsProvider =
    {
        DefaultTrimmerActionsProvider()
    }
