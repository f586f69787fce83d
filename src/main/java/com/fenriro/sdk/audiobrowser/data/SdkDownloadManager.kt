package com.fenriro.sdk.audiobrowser.data

import android.net.Uri

/**
 * Downloads a remote file into the draft storage and gives its local uri.
 */
interface SdkDownloadManager {
    suspend fun download(remoteUri: Uri, fileName: String): Result<Uri>
}
