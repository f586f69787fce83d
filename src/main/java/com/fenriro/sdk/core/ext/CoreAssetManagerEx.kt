/*
 * Asset helpers that copy an asset to a file, load an asset fully into a direct ByteBuffer, and
 * test whether an asset path lists any entries.
 */
package com.fenriro.sdk.core.ext

import android.content.res.AssetManager
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * Copy a file from assets to the file given by [dest].
 */
@Throws(IOException::class)
fun AssetManager.copyFile(sourcePath: String, dest: File) {
    var input: InputStream? = null
    var output: OutputStream? = null
    try {
        input = open(sourcePath)
        output = FileOutputStream(dest)
        input.copyTo(output)
    } finally {
        // Cleanup runs in finally even when open or the copy throws; a stream that was never
        // opened stays null and is skipped.
        input?.close()
        output?.flush()
        output?.close()
    }
}

@Throws(IOException::class)
fun AssetManager.assetsFileToByteBuffer(sourcePath: String): ByteBuffer {
    open(sourcePath).use { input ->
        val baos = ByteArrayOutputStream()
        // Copies in 10 KiB chunks into memory before allocating a buffer of the exact final size.
        input.copyTo(baos, 10 * 1024)
        val res = baos.toByteArray()
        val buf = ByteBuffer.allocateDirect(res.size)
        buf.put(res)
        // Rewinding after put moves the position back to 0, so readers see the whole content from
        // the start.
        buf.rewind()
        return buf
    }
}

/**
 * Whether [AssetManager] contains a directory at [path] or not.
 */
fun AssetManager.isDirectory(path: String): Boolean {
    return try {
        // A plain file and an empty directory both list as empty, so both report false.
        list(path)?.isNotEmpty() ?: false
    } catch (ex: Throwable) {
        Log.w("CoreAssetManagerEx", ex)
        false
    }
}
