package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing or null id, images or title fails parsing. Either rendition, or its url, may be absent
 * without failing.
 */
@JsonClass(generateAdapter = true)
internal data class StickerGifDTO(
    @Json(name = "id")
    val id: String,

    @Json(name = "images")
    val images: Images,

    @Json(name = "title")
    val title: String
) {
    /**
     * Contains the preview and original renditions from the Giphy API response
     */
    @JsonClass(generateAdapter = true)
    data class Images(
        @Json(name = "fixed_height_small")
        val preview: GifData?,

        @Json(name = "original")
        val original: GifData?,
    )

    /**
     * Represents a single rendition URL
     */
    @JsonClass(generateAdapter = true)
    data class GifData(
        @Json(name = "url")
        val url: String?,
    )
}
