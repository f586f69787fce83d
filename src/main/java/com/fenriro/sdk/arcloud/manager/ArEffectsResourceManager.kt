/*
 * Copies effect files from the app's bundled assets into storage. The constructor eagerly creates
 * effects, previews and luts subfolders under the given storage folder. prepareEffect walks an
 * asset path recursively, recreating each directory with mkdirs and streaming each file through
 * copyFile. Any IOException aborts the walk and reaches the caller, leaving files copied so far in
 * place.
 */
package com.fenriro.sdk.arcloud.manager

import com.fenriro.sdk.core.ext.isDirectory
import android.content.res.AssetManager
import android.net.Uri
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class ArEffectsResourceManager(
    private val assetManager: AssetManager,
    storageDir: File,
) {
    companion object {
        const val DIR_EFFECTS = "effects"
        const val DIR_PREVIEWS = "previews"
        const val DIR_LUTS = "luts"
        const val TAG = "EffectsResourceManager"
    }

    /**
     * Runs at construction; the result of mkdirs is not checked.
     */
    val storageEffectsDir: File = File(storageDir.path + "/" + DIR_EFFECTS).apply {
        if (!exists()) mkdirs()
    }


    val storagePreviewsDir: File = File(storageDir.path + "/" + DIR_PREVIEWS).apply {
        if (!exists()) mkdirs()
    }


    val storageLutsDir: File = File(storageDir.path + "/" + DIR_LUTS).apply {
        if (!exists()) mkdirs()
    }

    /**
     * Failures are logged and rethrown, so a missing asset stops the copy and reaches the
     * caller.
     */
    private fun copyFile(source: String, dest: File) {
        try {
            val src = assetManager.open(source)
            src.use { input ->
                FileOutputStream(dest).use { output ->
                    input.copyTo(output)
                }
            }

        } catch (e: IOException) {
            Log.w(TAG, "Could not copy file $source")
            throw e
        }
    }

    @Throws(IOException::class)
    private fun copyResources(resource: File, source: String) {
        // When the source is a single asset file, the resource argument itself is the destination
        // file.
        if (assetManager.isDirectory(source)) {
            val fileNames = assetManager.list(source)
            fileNames?.forEach { name ->
                val navSource = Uri.parse(source).buildUpon().appendEncodedPath(name).build()
                    .path ?: error("Source path cannot be null!")
                val destFile = File(resource, name)

                if (assetManager.isDirectory(navSource)) {
                    // The folder is created before recursing, because FileOutputStream in copyFile
                    // needs the parent folder to exist.
                    destFile.mkdirs()
                    copyResources(destFile, navSource)
                } else {
                    copyFile(navSource, destFile)
                }
            }
        } else {
            copyFile(source, resource)
        }
    }

    @Throws(IOException::class)
    fun prepareEffect(
        effectUri: Uri,
        assetEffectsPath: String,
    ) {
        val startTime = System.currentTimeMillis()

        // The URI's string form is used directly as a filesystem path.
        val resource = File(effectUri.toString())
        copyResources(resource, assetEffectsPath)

        // Logs the copy time in milliseconds.
        Log.d(
            TAG,
            "$assetEffectsPath: to prepare effect = ${System.currentTimeMillis() - startTime}}"
        )
    }
}
