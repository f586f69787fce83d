package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.EmptyOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Same body as MaskOrderProviderDefinition and TransitionEffectsOrderProviderDefinition; each
 * call returns a new EmptyOrderProvider.
 */
internal val ColorFilterOrderProviderDefinition: (Scope, ParametersHolder) -> OrderProvider = {
    _, _ -> EmptyOrderProvider()
}
