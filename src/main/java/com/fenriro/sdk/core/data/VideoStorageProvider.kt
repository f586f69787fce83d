/*
 * Lays out a media session's folders under a storage directory. The session folder is created at
 * construction, and the movies, camera and slideshow folders sit inside it. The audio folder sits
 * beside it. Subfolders are created on demand by their getters.
 */
package com.fenriro.sdk.core.data

import androidx.core.net.toFile
import java.io.File

internal class VideoStorageProvider(uriHelper: UriHelper, storageDir: File) : MediaSessionStorageProvider {

    companion object {
        private const val PATH_MOVIES = "movies"
        private const val PATH_SLIDESHOW = "slideshow"
        private const val PATH_AUDIO = "audio"
        private const val PATH_CAMERA = "camera"
    }

    override val sessionDirName: String
        get() = "session"

    /**
     * Example: a storage dir of /data/files gives /data/files/session.
     */
    private val rootSessionDir =
        uriHelper.toUri(storageDir).buildUpon().appendPath(sessionDirName).build().toFile()

    init {
        if (!rootSessionDir.exists()) {
            rootSessionDir.mkdirs()
        }
    }

    private val lastRecordedSessionDir: File

    private val audioSessionDir: File
    private val cameraSessionDir: File
    private val slideshowSessionDir: File

    /**
     * This block must stay after rootSessionDir's initializer, because Kotlin runs initializers
     * and init blocks in declaration order.
     */
    init {
        val sessionDirUri = uriHelper.toUri(rootSessionDir)
        lastRecordedSessionDir = sessionDirUri.buildUpon().appendPath(PATH_MOVIES).build().toFile()
        // Audio is built from storageDir, not rootSessionDir, so it lies outside sessionDir.
        audioSessionDir = uriHelper.toUri(storageDir).buildUpon().appendPath(PATH_AUDIO).build().toFile()
        cameraSessionDir = sessionDirUri.buildUpon().appendPath(PATH_CAMERA).build().toFile()
        slideshowSessionDir = sessionDirUri.buildUpon().appendPath(PATH_SLIDESHOW).build().toFile()
    }

    override val sessionDir: File
        get() = rootSessionDir

    override val rootStorageDir: File = storageDir

    /**
     * Existence is checked on every access, so a folder deleted between calls is recreated on the
     * next read.
     */
    override val cameraDir: File
        get() {
            if (!cameraSessionDir.exists()) {
                cameraSessionDir.mkdirs()
            }
            return cameraSessionDir
        }

    override val audioDir: File
        get() {
            if (!audioSessionDir.exists()) {
                audioSessionDir.mkdirs()
            }
            return audioSessionDir
        }

    override val moviesDir: File
        get() {
            if (!lastRecordedSessionDir.exists()) {
                lastRecordedSessionDir.mkdirs()
            }
            return lastRecordedSessionDir
        }

    override val slideshowDir: File
        get() {
            if (!slideshowSessionDir.exists()) {
                slideshowSessionDir.mkdirs()
            }
            return slideshowSessionDir
        }
}
