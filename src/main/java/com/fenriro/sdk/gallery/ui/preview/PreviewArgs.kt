package com.fenriro.sdk.gallery.ui.preview

import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.util.Size
import kotlinx.parcelize.Parcelize

/**
 * What the preview shows: the media, its size, whether it is selected, and where its thumbnail
 * sat on screen (the preview grows from there).
 */
@Parcelize
data class PreviewArgs(
    val requestKey: String,
    val isSelected: Boolean,
    val uri: Uri,
    val mediaSize: Size,
    val isVideo: Boolean,
    val thumbPos: Rect,
) : Parcelable
