/*
 * Builds an ARGB_8888 bitmap from a raw photo buffer, hands it to video creation and posts it.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.core.ui.Event
import java.nio.ByteBuffer

internal fun CameraViewModel.processPhotoBufferCoroutine(width: Int, height: Int, photo: ByteBuffer) {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // The buffer needs width*height*4 bytes, so 1080x1920 needs 8,294,400.
    bmp.copyPixelsFromBuffer(photo)
    makeVideoFromBitmap(bmp)
    takenPhotoData.postValue(Event(bmp))
}
