/*
 * Koin definition supplying a NetworkExceptionProvider.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Scope and parameters are ignored, and each call builds a new DefaultNetworkExceptionProvider.
 */
internal val NetworkExceptionProviderDefinition: (Scope, ParametersHolder) -> NetworkExceptionProvider = {
    _, _ -> DefaultNetworkExceptionProvider()
}
