/*
 * Decodes an image from a file descriptor, turns it upright from its EXIF orientation, scales it
 * to the video size and uploads it into a GL texture. load closes the descriptor once done and
 * returns the decoded size from before rotation. A null descriptor raises an exception.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.io.FileDescriptor

internal class FileTextureLoader(
    private val parcelFd: ParcelFileDescriptor?,
    private val videoSize: Size
) : TextureLoader {

    private fun rotateBitmap(orientation: Int, bitmap: Bitmap): Bitmap {
        val m = Matrix()
        // Each EXIF orientation maps to a rotation, sometimes followed by a horizontal mirror.
        // Normal or unknown values return the bitmap unchanged.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> m.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> m.setRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> m.setRotate(-90f)
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                m.setRotate(90f)
                m.postScale(-1.0f, 1.0f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                m.setRotate(-90f)
                m.postScale(-1.0f, 1.0f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.setScale(-1.0f, 1.0f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                m.setRotate(180f)
                m.postScale(-1.0f, 1.0f)
            }
            else -> return bitmap
        }

        return try {
            val newBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
            // The input is recycled only after the copy exists. On OutOfMemoryError the unrotated
            // bitmap is returned instead.
            bitmap.recycle()
            newBitmap
        } catch (e: OutOfMemoryError) {
            Log.d("SlideShowTask", "Create Bitmap: ${e.message}")
            bitmap
        }
    }

    override fun load(texId: Int, scaler: Scaler): Size {
        var bitmapSize = Size(0, 0)
        parcelFd?.use {
            // Scale image and save proportions
            val fd: FileDescriptor = it.fileDescriptor
            val bitmap = BitmapFactory.decodeFileDescriptor(fd)
            // Taken before rotation, so a 4000x3000 photo tagged as rotated 90 degrees still
            // reports 4000 by 3000.
            bitmapSize = Size(bitmap.width, bitmap.height)

            val exif = ExifInterface(fd)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            val rotatedBitmap = rotateBitmap(orientation, bitmap)
            // Passing true lets the scaler recycle the rotated bitmap after drawing it.
            val scaledBitmap: Bitmap = scaler.scale(videoSize, rotatedBitmap, true)
            BnBGLUtils.loadTextureBitmap(texId, scaledBitmap, true)
        } ?: throw RuntimeException("Error load image")
        return bitmapSize
    }
}
