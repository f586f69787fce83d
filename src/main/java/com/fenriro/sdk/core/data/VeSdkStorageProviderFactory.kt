/*
 * Creates a VideoStorageProvider rooted at the given directory, or at the app's files directory
 * when the directory is null.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import java.io.File

internal class VeSdkStorageProviderFactory constructor(
    private val context: Context,
    private val uriHelper: UriHelper
) : StorageProviderFactory {

    override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider {
        return VideoStorageProvider(uriHelper, rootDir ?: context.filesDir)
    }
}
