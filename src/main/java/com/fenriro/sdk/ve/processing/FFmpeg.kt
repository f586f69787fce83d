/*
 * Starts the bundled ffmpeg binary, stored as a file in the app's native library directory, with
 * the given arguments. LD_LIBRARY_PATH points at that same directory. The caller receives the
 * running Process and owns its streams and exit.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

class FFmpeg(context: Context) {

    private val executablePath: String = context.applicationInfo.nativeLibraryDir

    @Throws(FFmpegException::class)
    fun execute(cmd: Array<String>): Process {
        Log.d(TAG, "FFmpeg execute cmd: ${cmd.joinToString(" ")}")
        return try {
            Runtime.getRuntime().exec(
                arrayOf(File(executablePath, EXECUTABLE_NAME).absolutePath, *cmd),
                arrayOf("LD_LIBRARY_PATH=$executablePath")
            )
        } catch (e: IOException) {
            // A failure to start the process surfaces as FFmpegException rather than IOException.
            throw FFmpegException("Error during ffmpeg execution", e)
        }
    }

    companion object {
        private const val EXECUTABLE_NAME = "libffmpegbnbexec.so"
        private const val TAG = "FFMPEG"
    }
}
