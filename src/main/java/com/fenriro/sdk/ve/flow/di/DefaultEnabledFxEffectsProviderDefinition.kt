/*
 * Koin definition supplying the EnabledEffectsProvider binding.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.ve.flow.provider.DefaultEnabledFxEffectsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Scope and parameters are ignored, and each call builds a new DefaultEnabledFxEffectsProvider.
 */
internal val DefaultEnabledFxEffectsProviderDefinition: (Scope, ParametersHolder) -> EnabledEffectsProvider = {
    _, _ -> DefaultEnabledFxEffectsProvider()
}
