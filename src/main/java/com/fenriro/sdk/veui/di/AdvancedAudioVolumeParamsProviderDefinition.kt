/*
 * Koin factory function that builds an AdvancedAudioVolumeParamsProvider, taking its context and
 * effects repository from the resolving scope; the passed parameters are ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AdvancedAudioVolumeParamsProviderDefinition : Function2<Scope, ParametersHolder, AdvancedAudioVolumeParamsProvider> {
    override fun invoke(scope: Scope, it: ParametersHolder): AdvancedAudioVolumeParamsProvider = AdvancedAudioVolumeParamsProvider(
        context = scope.get(),
        effectsRepository = scope.get()
    )
}
