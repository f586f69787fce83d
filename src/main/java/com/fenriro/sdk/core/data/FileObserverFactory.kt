/*
 * Creates a FileObserver on the given file that hands every event matching mask, with its path, to
 * callback. The factory never calls startWatching, so the caller starts and stops the returned
 * observer.
 */
package com.fenriro.sdk.core.data

import android.os.Build
import android.os.FileObserver

import java.io.File

object FileObserverFactory {

    fun createInstance(
        file: File,
        mask: Int,
        callback: (event: Int, path: String?) -> Unit
    ): FileObserver {
        val recordingObserver =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                object : FileObserver(file, mask) {
                    override fun onEvent(event: Int, path: String?) {
                        callback(event, path)
                    }
                }
            } else {
                object : FileObserver(file.absolutePath, mask) {
                    override fun onEvent(event: Int, path: String?) {
                        callback(event, path)
                    }
                }
            }
        return recordingObserver
    }
}
