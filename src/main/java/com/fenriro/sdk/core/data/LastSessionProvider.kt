package com.fenriro.sdk.core.data

import java.io.File

/** Where the last camera, trimmer and editor sessions are read from. */
interface LastSessionProvider {
    fun getSessionFile(): File
    fun getLastTrimmerSession(): Session?
    fun getLastEditorSession(): Session?
}
