/*
 * Turns a captured bitmap into a video, saves the recording, writes the bitmap to a PNG file
 * derived from the video URI and posts the video, then resets the photo state to Idle.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ui.Event
import java.io.FileOutputStream
import java.io.IOException

internal suspend fun CameraViewModel.makeVideoFromBitmapCoroutine(bmp: Bitmap) {
    val imageVideo = imageToVideoMaker.createFromBitmap(bmp)
    // A null video skips saving and posting but still resets the state below.
    imageVideo?.let { video ->
        val isPip = pipSourceParams?.params?.uri != null
        // The source type is PIP only when a PIP source URI is set.
        cameraSessionHelper.saveRecording(
            video.sourceUri,
            prepareEffectsForSerialization(),
            isPip,
            if (isPip) VideoSourceType.PIP else VideoSourceType.CAMERA_SLIDESHOW,
            true,
            Uri.EMPTY
        )
        try {
            MediaFileNameHelper.convertVideoUriToImageFile(
                videoUri = video.sourceUri,
                imageFormat = "png"
            ).let { imageFile ->
                FileOutputStream(imageFile).use { out ->
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                video.imageSourceUri = Uri.fromFile(imageFile)
                generatedVideoData.postValue(Event(video))
            }
        } catch (e: IOException) {
            // A failed PNG write raises an alert, and the recording saved above stays.
            takePhotoAlertReason.value = Event(e)
        }
    }

    photoCapturingState = PhotoState.Idle
}
