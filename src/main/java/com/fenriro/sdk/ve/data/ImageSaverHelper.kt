package com.fenriro.sdk.ve.data

import android.graphics.Bitmap
import android.net.Uri

class ImageSaverHelper(val objectToFileManager: ObjectToFileManager) {

    companion object {
        private const val COVER_BITMAP_FILE = "cover_picture_bitmap"
    }

    /**
     * Save bitmap as PNG
     * @param bitmap [Bitmap] to save in PNG format
     */
    fun saveCoverPicture(bitmap: Bitmap): Uri {
        // The same file name is passed on every call; PNG is lossless, so quality 100 has no
        // effect.
        return objectToFileManager.writeBitmapToFile(
            COVER_BITMAP_FILE,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }
}
