/*
 * Loads Bitmaps from assets, drawable resources or file paths, and saves a Bitmap as a temporary
 * file in cacheStorage, returning its Uri. Asset loading turns any failure into a logged null,
 * while convertToFile lets I/O errors propagate.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toUri
import com.fenriro.sdk.core.ui.ext.getDrawableResourceByName
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Load bitmap from assets or resources and store it in cache directory.
 */
class BitmapLoader(
    val assetManager: AssetManager,
    val cacheStorage: File
) {

    /**
     * The Uri's string form is used as the asset path, and catching Throwable turns a missing
     * asset or a decode error into a logged null.
     */
    fun createBitmapFromAssets(uri: Uri): Bitmap? = try {
        assetManager.open(uri.toString()).use {
            decodeBitmap(it)
        }
    } catch (t: Throwable) {
        Log.w(TAG, "Cannot create Bitmap from uri = $uri")
        null
    }

    fun createBitmapFromResource(context: Context, resId: Int): Bitmap? =
        createBitmapFromDrawable(context, resId)

    /**
     * Creates [Bitmap] from project resources by [name].
     *
     * @param context - application context
     * @param name a name of a resource. Example: ic_my_logo is for R.drawable.ic_my_logo
     * @return [Bitmap] image
     */
    fun createBitmapFromResourceName(context: Context, name: String): Bitmap? {
        return try {
            // When the lookup gives null, loading is skipped and null is returned.
            context.getDrawableResourceByName(name)?.let {
                createBitmapFromResource(context, it)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot create bitmap from $name", e)
            null
        }
    }

    fun convertToFile(
        source: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        @IntRange(from = 1, to = 100) quality: Int = 100,
    ): Uri {
        // The suffix comes from the format name, so PNG gives a temp_photo_ file ending in .png.
        val tempFile = File.createTempFile("temp_photo_", ".${compressFormat.name.lowercase()}", cacheStorage)
        // Deletion is only scheduled for JVM exit, so the file stays readable through the returned
        // Uri.
        tempFile.deleteOnExit()

        // use closes the stream even if compress throws.
        FileOutputStream(tempFile).use {
            source.compress(compressFormat, quality, it)
        }

        return tempFile.toUri()
    }

    fun createBitmapFromPath(path: String): Bitmap? =
        BitmapFactory.decodeFile(path, BitmapFactory.Options())

    private fun createBitmapFromDrawable(context: Context, @DrawableRes resId: Int): Bitmap? =
        AppCompatResources.getDrawable(context, resId)?.toBitmap()

    private fun decodeBitmap(inputStream: InputStream): Bitmap = BitmapFactory.decodeStream(inputStream)

    companion object {
        private const val TAG = "BitmapLoader"
    }
}
