package com.fenriro.sdk.veui.data

/**
 * Why stickers could not be loaded: no network, the server failed, nothing found, or a next page
 * failed.
 */
sealed class StickerLoadingException : Exception() {
    object NoDataSourceConnection : StickerLoadingException()
    object DataSourceUnavailable : StickerLoadingException()
    object NotFound : StickerLoadingException()
    object LoadMore : StickerLoadingException()
}
