package com.fenriro.sdk.ve.processing

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Simple ffprobe command line tool wrap.
 */
class FFprobe(context: Context)  {

    private val executablePath = context.applicationInfo.nativeLibraryDir

    companion object {
        private const val EXECUTABLE_NAME = "libffprobebnbexec.so"
        private const val TAG = "FFprobe"
    }

    /**
     * Executes ffprobe with specified [cmd]. Call "waitFor" on returned process to be sure that ffprobe completed its execution.
     * With :
     * ```
     *   val ffProbe = FFprobe(/**/)
     *   val process = ffProbe.execute(/**/)
     *   process.waitFor() // == 0 if everything is ok, otherwise means error
     *   val input = process.inputStream.reader().readText() // Probe output
     * ```
     */
    @Throws(FFmpegException::class)
    fun execute(cmd: Array<String>): Process {
        // This local shadows the property, which is why the environment below uses
        // this.executablePath.
        val executablePath = arrayOf(File(executablePath, EXECUTABLE_NAME).absolutePath)
        val fullCmd = executablePath + cmd

        return try {
            // Passing an env array replaces the inherited environment, so the child sees only this
            // variable; it lets the executable load its companion shared libraries from the native
            // library directory.
            val env = arrayOf("LD_LIBRARY_PATH=${this.executablePath}")
            Runtime.getRuntime().exec(fullCmd, env)
        } catch (e: IOException) {
            throw FFmpegException("Error during ffmpeg execution", e)
        }
    }

}
