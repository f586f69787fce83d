/*
 * Contract for exporting a draft to a file and importing a draft back. Both calls are meant for
 * worker threads and report their outcome through Result.
 */
package com.fenriro.sdk.core.data

import androidx.annotation.WorkerThread
import java.io.File
import java.io.IOException

/**
 * Contract for session import and export.
 */
interface SessionExportManager {

    @WorkerThread
    @Throws(IOException::class)
    fun export(draft: Draft, dest: File? = null): Result<File>

    @WorkerThread
    @Throws(InterruptedException::class)
    fun import(file: File): Result<Draft>
}
