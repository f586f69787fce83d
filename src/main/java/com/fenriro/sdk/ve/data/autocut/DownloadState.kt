/*
 * Closed set of download states: started, per-track progress, the finished file, or an error with
 * an optional message.
 */
package com.fenriro.sdk.ve.data.autocut

import java.io.File

sealed class DownloadState {
    object Started: DownloadState()
    class Progress(val trackId: String, val progress: Int): DownloadState()
    class Success(val trackId: String, val file: File): DownloadState()
    class Error(val message: String?): DownloadState()
}
