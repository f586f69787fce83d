/*
 * Builds a GiphyStickerLoader from the sticker API of the GiphyApiService in the scope and from
 * the rating string registered under the giphyRating qualifier.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.GiphyStickerLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object StickerLoaderDefinition : Function2<Scope, ParametersHolder, StickerLoader> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): StickerLoader {
        val stickerApi = koin.get<GiphyApiService>().giphyStickerApi
        // This name must match the qualifier that the module uses to register
        // GiphyRatingDefinition, otherwise resolving the rating fails.
        val rating = koin.get<String>(named("giphyRating"))

        return GiphyStickerLoader(
            apiGiphy = stickerApi,
            giphyRating = rating
        )
    }
}
