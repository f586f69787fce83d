/*
 * Small file helpers that copy or write a file and return its file URI.
 */
package com.fenriro.sdk.export.utils

import android.net.Uri
import java.io.File

internal object FileUtils {

    fun saveFile(sourceUri: Uri, destFile: File): Uri {
        // Yields Uri.EMPTY when the source has no encoded path; an existing destination is
        // overwritten.
        return sourceUri.encodedPath?.let { path ->
            val file = File(path).copyTo(destFile, overwrite = true)
            Uri.fromFile(file)
        } ?: Uri.EMPTY
    }

    fun writeStringToFile(sourceFile: File, text: String): Uri {
        sourceFile.writeText(text)
        return Uri.fromFile(sourceFile)
    }
}
