/*
 * Koin definition supplying an OrderProvider backed by DefaultFxOrderProvider.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.DefaultFxOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Scope and parameters are ignored, and each call returns a fresh instance.
 */
internal val DefaultFxOrderProviderDefinition: (Scope, ParametersHolder) -> OrderProvider = {
    _, _ -> DefaultFxOrderProvider()
}
