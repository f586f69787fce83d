package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import java.io.File

/**
 * The session file (session.txt) in the movies folder of the current storage, made when missing.
 */
internal class VeSdkSessionsParamsProvider(
    private val storageProviderFactory: StorageProviderFactory
) : SessionParamsProvider {

    override val sessionParamsFile: File
        get() = File(
            storageProviderFactory.getStorageProvider(null).moviesDir,
            SessionParamsProvider.SESSION_PARAMS_FILE
        ).apply { if (!exists()) createNewFile() }
}
