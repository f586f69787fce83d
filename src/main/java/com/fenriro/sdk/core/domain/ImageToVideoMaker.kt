/*
 * Creates a video from a Bitmap or Uri picture, yielding VideoDetails or null.
 */
package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.net.Uri

import com.fenriro.sdk.core.media.VideoDetails

interface ImageToVideoMaker {
    suspend fun createFromBitmap(picture: Bitmap): VideoDetails?

    suspend fun createFromUri(picture: Uri): VideoDetails?

    fun cancelCreateVideo()
}
