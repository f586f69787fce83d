/*
 * Runs ffmpeg to pass an audio file through a filter graph and write it as 16-bit little-endian
 * PCM, overwriting dest. Returns true only when the process exits with code 0.
 */
package com.fenriro.sdk.ve.processing

import android.util.Log
import java.io.File
import java.io.InputStreamReader

class Equalizer(private val ffmpeg: FFmpeg) {

    fun apply(src: File, dest: File, filterGraph: String): Boolean {
        val process = ffmpeg.execute(
            arrayOf(
                "-y", // overwrite files
                "-i",
                src.absolutePath,
                "-af",
                filterGraph,
                "-c:a", // codec pcm 16 bit little endian
                "pcm_s16le",
                dest.absolutePath
            )
        )
        try {
            // Stderr is read to the end before waitFor, so the child never stalls on a full pipe.
            // The text is kept for the failure log.
            val errors = InputStreamReader(process.errorStream, Charsets.UTF_8).use { it.readText() }
            val result = process.waitFor()
            return if (result == 0) {
                true
            } else {
                Log.e("Equalizer", "ERROR " + errors)
                false
            }
        } finally {
            // Runs even if reading or waiting throws, so the process is always torn down. An
            // FFmpegException from execute propagates to the caller.
            process.outputStream.close()
            process.inputStream.close()
            process.destroy()
        }
    }
}
