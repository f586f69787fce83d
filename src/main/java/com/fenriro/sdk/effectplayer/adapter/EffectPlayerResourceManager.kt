/*
 * Extracts bundled effect resources from app assets into a folder under the given storage
 * directory, and skips the work when the stored checksum matches the asset checksum. init drives
 * prepareResources, which asks shouldCopyResources, wipes the folder, copies the checksum and zip
 * assets, then unzips and deletes the zip. Any copy or unzip failure deletes the stored checksum,
 * so the next init starts over.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.res.AssetManager
import android.util.Log



import com.fenriro.sdk.core.ext.copyFile

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

class EffectPlayerResourceManager(
    private val assetManager: AssetManager,
    storageDir: File
) {
    companion object {
        const val RESOURCES_PATH = "bnb-resources"
        private const val RESOURCES_ZIP_NAME = "bnb-resources.zip"
        private const val CHECKSUM_FILE = "zip_checksum"
        private const val FILE_UTILS_PATH = "android_nn"
        const val TAG = "EffectPlayerResourceManager"
    }

    /**
     * Created eagerly at construction, so the folder exists before any copy; mkdirs also creates
     * missing parents.
     */
    val effectResourcesDir = File(storageDir.path + File.separator + RESOURCES_PATH).let {
        if (!it.exists()) {
            it.mkdirs()
        }
        it
    }

    val nnDirPath = File(effectResourcesDir, FILE_UTILS_PATH).path

    private fun copyFile(sourcePath: String, desFile: File): Boolean {
        return try {
            assetManager.copyFile(sourcePath, desFile)
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun prepareResources(resourcesDir: File) {
        if (!shouldCopyResources()) {
            return
        }

        // Wiping first removes files from an older resource set that the new zip may not contain.
        resourcesDir.deleteRecursively()
        resourcesDir.mkdir()

        val requiredAssets = listOf(CHECKSUM_FILE, RESOURCES_ZIP_NAME)

        requiredAssets.forEach { assetFileName ->
            if (!copyFile(assetFileName, File(resourcesDir, assetFileName))) {
                // The checksum is copied before the zip, so a failed zip copy still removes the
                // freshly copied checksum and forces a retry on the next init.
                File(resourcesDir, CHECKSUM_FILE).delete()
            }
        }

        val zipFile = File(resourcesDir, RESOURCES_ZIP_NAME)
        unzip(resourcesDir, zipFile)
        zipFile.delete()
    }

    private fun shouldCopyResources(): Boolean {
        return try {
            val checksumSavedFileData = File(effectResourcesDir, CHECKSUM_FILE).readBytes()
            val checksumSourceFileStream = assetManager.open(CHECKSUM_FILE)
            val checksumSourceFileData = checksumSourceFileStream.use { it.readBytes() }
            // Any byte difference means the resources are copied again, and so does a missing
            // stored checksum file, which raises an IOException.
            !checksumSavedFileData.contentEquals(checksumSourceFileData)
        } catch (e: IOException) {
            // may have been deleted
            true
        }
    }

    private fun unzip(targetDir: File, zipFile: File) {
        try {
            ZipFile(zipFile).use { zip ->
                zip.entries().asSequence().forEach foreach@{ entry ->
                    val filePath = entry.name.removeSuffix(File.separator)
                    // Entry names are resolved relative to targetDir after any trailing separator
                    // is stripped.
                    val file = File(targetDir, filePath)
                    if (entry.isDirectory) {
                        file.mkdir()
                        return@foreach
                    }
                    val inputStream = zip.getInputStream(entry)
                    inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                }
            }
        } catch (e: IOException) {
            // on unzip failure the stored checksum is removed so the next start copies again
            File(targetDir, CHECKSUM_FILE).delete()
        }
    }

    /**
     * Returns true whatever the outcome, and logs the time spent in milliseconds, including the
     * skip check.
     */
    fun init(): Boolean {
        val timeOfStart = System.currentTimeMillis()
        prepareResources(effectResourcesDir)
        val duration = System.currentTimeMillis() - timeOfStart
        Log.d(TAG, "Time to copy resources = $duration")
        return true
    }
}
