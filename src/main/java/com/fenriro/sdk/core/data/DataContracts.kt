package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File
import java.util.Locale

enum class SessionType {
    CAMERA,
    TRIMMER,
    EDITOR
}

enum class ConnectionState {
    UNDEFINED,
    CONNECTED,
    DISCONNECTED
}

/**
 * Outcome of checking a gallery file before it is used.
 */
enum class MediaValidationResultType {
    VALID_FILE,
    BROKEN_FILE,
    UNSUPPORTED_FORMAT
}

/**
 * Outcome of checking an audio track before it is used.
 */
enum class TrackDataValidationResult {
    ACCEPTABLE,
    BROKEN_FILE,
    WRONG_PATH,
    NETWORK_URL,
    UNSUPPORTED_FORMAT,
    MIN_DURATION
}

interface TrackDataValidator {
    fun validateByUri(trackUri: Uri, minTrackDurationMs: Long): TrackDataValidationResult
}

/**
 * Which audio a picker or an editor deals with.
 */
enum class TrackType {
    ALL,
    TRACK,
    EFFECT
}

interface DurationFormatter {
    fun format(durationMs: Long, locale: Locale = Locale.getDefault()): String
}

interface StorageProviderFactory {
    /**
     * @param rootDir where the session folders go; null means the app's own files folder.
     */
    fun getStorageProvider(rootDir: File? = null): MediaSessionStorageProvider
}

/**
 * Folders of one editing session.
 */
interface MediaSessionStorageProvider {
    val sessionDirName: String
    val sessionDir: File
    val rootStorageDir: File
    val cameraDir: File
    val audioDir: File
    val moviesDir: File
    val slideshowDir: File
}

fun interface MediaContentChangeListener {
    fun onMediaContentChanged()
}

fun interface LastMediaResourceProvider {
    fun getLastResourceUri(): Uri?
}
