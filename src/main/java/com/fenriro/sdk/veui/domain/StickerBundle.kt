/*
 * Pairs a page of stickers with its pagination data, which may be null.
 */
package com.fenriro.sdk.veui.domain

data class StickerBundle(
        val stickers: List<Sticker>,
        val pagination: StickerPaginationResult?,
)
