package com.fenriro.sdk.core.domain

import android.net.Uri

import androidx.annotation.WorkerThread

/**
 * Both calls read the file and are meant for worker threads.
 */
interface MusicDataExtractor {

    /**
     * Extract audio data from file.
     * @param reduce whether the extracted data should be reduced
     */
    @WorkerThread
    suspend fun extractRawData(uri: Uri, reduce: Boolean): SoundRawData?

    /**
     * @return file duration in millis
     */
    @WorkerThread
    fun extractDurationMs(uri: Uri): Long
}
