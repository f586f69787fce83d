/*
 * Koin definition supplying the mask OrderProvider as an EmptyOrderProvider.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.EmptyOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Scope and parameters are ignored, and each call returns a fresh instance.
 */
internal val MaskOrderProviderDefinition: (Scope, ParametersHolder) -> OrderProvider = {
    _, _ -> EmptyOrderProvider()
}
