/*
 * Koin definition that builds the GiphyApiService from the interceptor registered under the
 * networkAvailabilityInterceptor qualifier and a sticker key provider resolved by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal val GiphyApiServiceDefinition: Scope.(ParametersHolder) -> GiphyApiService = {
    GiphyApiService(
        networkAvailabilityInterceptor = get(named("networkAvailabilityInterceptor")),
        stickerKeyProvider = get()
    )
}
