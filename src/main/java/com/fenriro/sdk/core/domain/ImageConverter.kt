/*
 * Turns an image at a Uri into a downsampled, upright JPEG in the app cache and returns that
 * file's Uri. The target size comes from the optimal camera preview size, fitted to the current
 * aspect ratio by MediaSizeResolver. Decoding happens in two passes: bounds first, then pixels at
 * the power-of-two sample size from calculateScaleMultiplier. EXIF rotation is applied afterwards,
 * and the bitmap is written at JPEG quality 100.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor

import androidx.annotation.WorkerThread
import androidx.exifinterface.media.ExifInterface

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageConverter(
    private val context: Context,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) {
    /**
     * Each read builds a new nanoTime-based name, so convert copies it into a local once and
     * reuses that file.
     */
    private val outputFile: File
        get() = File(context.cacheDir, "${System.nanoTime()}.jpg")

    /**
     * Example: a 4000x3000 source with a 1000x750 target gives halves of 2000x1500. The loop
     * passes at sizes 1 and 2, then fails at 4 (500 < 1000), so it returns 4 and decodes to
     * 1000x750. A source that is already small enough returns 1.
     */
    private fun calculateScaleMultiplier(
        sourceWidth: Int, sourceHeight: Int,
        requiredWidth: Int, requiredHeight: Int
    ): Int {
        var inSampleSize = 1
        if (sourceHeight > requiredHeight || sourceWidth > requiredWidth) {
            val halfHeight: Int = sourceHeight / 2
            val halfWidth: Int = sourceWidth / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= requiredHeight && halfWidth / inSampleSize >= requiredWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodePicture(
        descriptor: ParcelFileDescriptor,
        requiredWidth: Int,
        requiredHeight: Int
    ): Bitmap? {
        val options = BitmapFactory.Options()
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)

        options.inSampleSize = calculateScaleMultiplier(
            options.outWidth,
            options.outHeight,
            requiredWidth,
            requiredHeight
        )

        // Second pass decodes the actual pixels at the chosen sample size.
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFileDescriptor(
            descriptor.fileDescriptor,
            null,
            options
        )
    }

    @WorkerThread
    fun convert(sourceUri: Uri): Uri {
        val outputFile = outputFile
        // The file is created up front, so every early return below deletes it.
        outputFile.createNewFile()

        val exactSize = mediaResolutionProvider.provideOptimalCameraPreviewSize()
        val size = mediaSizeResolver.resolveSize(exactSize, aspectRatioProvider.provide())

        // If the source can't be opened, the result is Uri.EMPTY. If decoding yields null, the
        // original sourceUri is returned unchanged.
        val descriptor = context.obtainReadFileDescriptor(sourceUri)
            ?: return Uri.EMPTY.also { outputFile.delete() }
        var bitmap = descriptor.use {
            decodePicture(it, size.width, size.height)
        } ?: return sourceUri.also { outputFile.delete() }

        // Reopens the source because the first descriptor was closed by use. A failed open gives
        // rotation 0.
        val rotationDegrees = context.obtainReadFileDescriptor(sourceUri)?.use {
            ExifInterface(it.fileDescriptor).rotationDegrees
        } ?: 0

        if (rotationDegrees != 0) {
            val matrix = Matrix()
            matrix.preRotate(rotationDegrees.toFloat())
            // Builds a rotated copy of the whole bitmap. For 90 or 270 degrees the output width
            // and height swap.
            bitmap = Bitmap.createBitmap(
                /* source = */ bitmap,
                /* x = */ 0,
                /* y = */ 0,
                /* width = */ bitmap.width,
                /* height = */ bitmap.height,
                /* m = */ matrix,
                /* filter = */ false
            )
        }

        // A false result from compress is turned into an IOException so the same path deletes the
        // file and returns Uri.EMPTY.
        return try {
            FileOutputStream(outputFile).use {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                    throw IOException("JPEG encoding failed")
                }
            }

            Uri.fromFile(outputFile)
        } catch (e: IOException) {
            outputFile.delete()
            Uri.EMPTY
        }
    }
}
