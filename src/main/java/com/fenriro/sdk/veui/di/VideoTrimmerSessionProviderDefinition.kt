/*
 * Koin definition for VideoTrimmerSessionProvider that resolves both its session params provider
 * and its aspects provider by type from the scope; the trimmer view model definition resolves this
 * provider.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val VideoTrimmerSessionProviderDefinition: Scope.(ParametersHolder) -> VideoTrimmerSessionProvider =
    {
        VideoTrimmerSessionProvider(
            sessionParamsProvider = get(),
            aspectsProvider = get()
        )
    }
