package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonClass

/**
 * "data" must be present and non-null. "pagination" may be absent or null.
 */
@JsonClass(generateAdapter = true)
internal data class StickerResponse(
    val data: List<StickerGifDTO>,
    val pagination: StickerPaginationDTO?,
)
