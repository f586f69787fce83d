/*
 * Exposes the session parameters file. Reading it may throw session-initialization or I/O
 * exceptions.
 */
package com.fenriro.sdk.core.data

import java.io.File
import java.io.IOException

interface SessionParamsProvider {

    @get:Throws(SessionInitializationException::class, IOException::class)
    val sessionParamsFile: File

    companion object {
        const val SESSION_PARAMS_FILE = "session.txt"
    }
}
