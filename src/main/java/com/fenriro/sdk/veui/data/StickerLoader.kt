/*
 * Suspending contract for searching sticker bundles by query and offset, and for downloading a
 * sticker from a URL into a file, reporting failures as StickerLoadingException.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.StickerBundle
import java.io.File

interface StickerLoader {

    @Throws(StickerLoadingException::class)
    suspend fun loadStickers(query: String, offset: Int): StickerBundle

    @Throws(
        StickerLoadingException.DataSourceUnavailable::class,
        StickerLoadingException.NoDataSourceConnection::class,
        StickerLoadingException.NotFound::class
    )
    suspend fun loadStickerFile(destinationFile: File, url: String)
}
