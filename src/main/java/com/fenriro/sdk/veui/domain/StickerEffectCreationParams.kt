/*
 * Builds the data needed to add a sticker effect from a view whose tags hold a GIF and its sticker
 * record. The GIF's raw buffer, a fixed default width and the sticker's original URL, title and id
 * are combined into one immutable value.
 */
package com.fenriro.sdk.veui.domain

import android.view.View
import com.fenriro.sdk.veui.R
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.nio.ByteBuffer
import kotlin.math.roundToInt

data class StickerEffectCreationParams(
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val hiResUrl: String,
    val title: String,
    val id: String,
) {
    companion object {
        @JvmStatic
        fun create(view: View): StickerEffectCreationParams? {
            // With no context the width falls back to 0, and the height then also comes out as 0.
            val defaultStickerSize = view.context?.resources?.getDimensionPixelSize(R.dimen.editor_sticker_default_size) ?: 0

            // If either tag is missing or has the wrong type, create returns null.
            val gif = view.getTag(R.id.tag_editor_sticker_resource) as? GifDrawable
            return gif?.let {
                val data = view.getTag(R.id.tag_editor_sticker_data) as? Sticker
                return data?.let {
                    // Height keeps the GIF's aspect ratio at the default width: a 400x200 GIF with
                    // a 200px default gives ratio 2.0 and height 100.
                    val aspectRatio = gif.intrinsicWidth.toDouble() / gif.intrinsicHeight
                    val height = (defaultStickerSize / aspectRatio).roundToInt()
                    StickerEffectCreationParams(
                            gif.buffer,
                            defaultStickerSize,
                            height,
                            it.originalUrl,
                            it.title,
                            it.id,
                    )
                }
            }
        }
    }
}
