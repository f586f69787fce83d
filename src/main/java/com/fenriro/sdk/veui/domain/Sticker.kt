/*
 * Plain immutable record of one sticker: its identifier, title, preview URL and original URL.
 */
package com.fenriro.sdk.veui.domain

data class Sticker(
    val id: String,
    val previewUrl: String,
    val originalUrl: String,
    val title: String,
)
