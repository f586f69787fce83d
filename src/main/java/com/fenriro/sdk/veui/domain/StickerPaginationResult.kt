/*
 * Holds an offset, a count and a total count for one page of stickers.
 */
package com.fenriro.sdk.veui.domain

data class StickerPaginationResult(
        val offset: Int,
        val totalCount: Int,
        val count: Int,
)
