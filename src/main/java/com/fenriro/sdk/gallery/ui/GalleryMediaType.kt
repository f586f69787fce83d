/*
 * Ties each gallery type to the media types it shows and, optionally, to a plural string that
 * describes how many items are selected.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import androidx.annotation.PluralsRes
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.R

enum class GalleryMediaType(
    val mediaTypes: ArrayList<MediaType>,
    @PluralsRes private val selectionPluralRes: Int = 0
) {
    VIDEO(
        mediaTypes = arrayListOf(MediaType.Video),
        selectionPluralRes = R.plurals.gallery_selection_count_description_video
    ),
    IMAGE(
        mediaTypes = arrayListOf(MediaType.Image),
        selectionPluralRes = R.plurals.gallery_selection_count_description_image,
    ),
    MIX(
        mediaTypes = arrayListOf(MediaType.Image, MediaType.Video),
        selectionPluralRes = R.plurals.gallery_selection_count_description_mix
    ),
    /**
     * No plural resource is given, so the default 0 makes buildSelectionText return an empty
     * string.
     */
    EMPTY(mediaTypes = arrayListOf());

    /**
     * Picks the plural form for selectionSize and formats the same number into it; with 3
     * selected, the resource's variant for 3 is filled with 3.
     */
    fun buildSelectionText(context: Context, selectionSize: Int) = if (selectionPluralRes != 0) {
        String.format(
            context.resources.getQuantityText(selectionPluralRes, selectionSize).toString(),
            selectionSize
        )
    } else ""
}
