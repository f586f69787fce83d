/*
 * Copies an asset to the same relative path under the app's external files directory and returns
 * that file; the JvmName exposes it to Java as TestFileUtils.
 */
@file:JvmName("TestFileUtils")

package com.fenriro.sdk.core.ext

import android.content.Context

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

private const val COPY_BUFFER_SIZE = 10 * 1024

@Throws(IOException::class)
fun Context.copyFromAssetsToExternal(filename: String): File {
    val file = File(getExternalFilesDir(null), filename)
    // Creates any folders in the asset path; an existing file at that path is overwritten.
    file.parentFile.mkdirs()
    val inputStream = BufferedInputStream(assets.open(filename))
    val outputStream = BufferedOutputStream(FileOutputStream(file))
    copyInputToOutput(inputStream, outputStream)
    return file
}

private fun copyInputToOutput(inputStream: InputStream, outputStream: OutputStream): Boolean {
    // use closes both streams, even when the copy throws.
    return inputStream.use { input ->
        outputStream.use { output ->
            input.copyTo(output, COPY_BUFFER_SIZE) != 0L
        }
    }
}
