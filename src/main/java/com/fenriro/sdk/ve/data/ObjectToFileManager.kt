package com.fenriro.sdk.ve.data

import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.data.StorageProviderFactory
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Writes effect objects (bitmaps, GIFs) into the current session's storage. Internal files go to
 * the session's movies folder (where the editor looks effect files up by name), the others to the
 * root storage folder.
 */
class ObjectToFileManager(private val storageProviderFactory: StorageProviderFactory) {

    private fun dir(isInternal: Boolean): File = storageProviderFactory.getStorageProvider(null).run {
        if (isInternal) moviesDir else rootStorageDir
    }.apply { mkdirs() }

    fun writeBitmapToFile(
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        isInternal: Boolean
    ): Uri {
        val file = File(dir(isInternal), fileName)
        FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
        return Uri.fromFile(file)
    }

    fun writeGif(id: String, buffer: ByteBuffer): Uri {
        val file = File(dir(true), "$id.gif")
        FileOutputStream(file).channel.use { it.write(buffer.duplicate().apply { rewind() }) }
        return Uri.fromFile(file)
    }
}
