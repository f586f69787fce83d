/*
 * Fetches Giphy sticker pages and downloads single sticker files through GiphyStickerApi, turning
 * API models into the editor's StickerBundle. Both public calls run their request inside
 * performApiCall, which turns network, I/O and HTTP failures into StickerLoadingException values.
 * Responses pass through toEditorData, which drops unusable stickers and copies the pagination.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult

import retrofit2.HttpException

import java.io.File
import java.io.IOException

internal class GiphyStickerLoader(
    private val apiGiphy: GiphyStickerApi,
    private val giphyRating: String
) : StickerLoader {

    override suspend fun loadStickers(query: String, offset: Int): StickerBundle {
        val stickerGiphyResponse =
            performApiCall {
                // An empty query asks for trending stickers, and any other text, including
                // whitespace only, is sent as a search.
                if (query.isEmpty()) {
                    apiGiphy.getTrending(offset, giphyRating)
                } else {
                    apiGiphy.search(query, offset, giphyRating)
                }
            }

        return stickerGiphyResponse.toEditorData()
    }

    override suspend fun loadStickerFile(destinationFile: File, url: String) {
        performApiCall {
            val body = apiGiphy.downloadStickerFile(url)

            // runCatching followed by getOrThrow rethrows the same exception, so a write failure
            // such as an IOException still reaches performApiCall and becomes
            // DataSourceUnavailable.
            kotlin.runCatching {
                val input = body.bytes().inputStream()
                destinationFile.outputStream().use { input.copyTo(it) }
            }.getOrThrow()

        }
    }

    /**
     * Maps failures of the API call to sticker loading exceptions.
     */
    private inline fun <T> performApiCall(call: () -> T): T {
        // Because this is inline, the suspend API calls inside the lambda run in the caller's
        // coroutine. Exceptions not caught here pass through unchanged.
        try {
            return call()
        } catch (e: VideoEditorNetworkUnavailableException) {
            throw StickerLoadingException.NoDataSourceConnection
        } catch (e: IOException) {
            throw StickerLoadingException.DataSourceUnavailable
        } catch (e: HttpException) {
            throw StickerLoadingException.NotFound
        }
    }

    private fun StickerResponse.toEditorData(): StickerBundle {
        // Stickers without both URLs are dropped, but the pagination is copied unchanged. So with
        // 25 returned and 2 lacking a preview, the bundle holds 23 stickers while count stays 25.
        val stickers = this.data.mapNotNull { it.toEditorSticker() }
        val pagination = this.pagination?.toEditorStickerPagination()
        return StickerBundle(stickers, pagination)
    }

    /**
     * Converts sticker from API model to the editor model.
     * Will discard stickers if there's no preview
     * or original url available.
     */
    private fun StickerGifDTO.toEditorSticker(): Sticker? {
        return if (images.preview?.url != null && images.original?.url != null) {
            Sticker(
                id = this.id,
                previewUrl = images.preview.url,
                originalUrl = images.original.url,
                title = this.title
            )
        } else null
    }

    private fun StickerPaginationDTO.toEditorStickerPagination(): StickerPaginationResult =
        StickerPaginationResult(
            offset = this.offset,
            totalCount = this.totalCount,
            count = this.returnedCount
        )

}
