package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.Px

/**
 * Loads images into an ImageView (thumbnails, full images, stickers and GIFs) or returns a Bitmap
 * directly through getImageBitmap. Optional parameters select placeholder and error drawables,
 * circle or pixel-radius corner cropping, cache skipping, a timeout, blur and looping. Thumbnail
 * and GIF loads hand the resulting Drawable to a callback, and thumbnail loads also report failure
 * through onFailed.
 */
interface ImageLoader {
    // Load dynamic content
    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        @Px cornerRadiusPx: Int = 0,
        allowSizeMultiplier: Boolean = true,
        onResourceReady: (Drawable) -> Unit = {},
        onFailed: () -> Unit = {}
    )

    fun loadImage(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        @Px cornerRadiusPx: Int = 0,
        skipCache: Boolean = false,
        timeoutMs: Int = 0,
        toBlur: Boolean = false,
        isLooped: Boolean = false
    )

    fun loadSticker(
        view: ImageView,
        uri: Uri,
        isCircle: Boolean,
        @Px cornerRadiusPx: Int,
        timeoutMs: Int
    )

    fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit)
    fun getImageBitmap(uri: Uri, skipCache: Boolean = false): Bitmap
}
