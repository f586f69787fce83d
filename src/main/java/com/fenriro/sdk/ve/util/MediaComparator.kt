package com.fenriro.sdk.ve.util

import android.content.Context
import android.util.Log
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.File

/**
 * Tool for comparing video files. See [isMediaTheSame] for details.
 */

class MediaComparator(
    private val ffmpeg: FFmpeg,
    private val context: Context
) {

    private companion object {
        const val TAG = "MediaComparator"

        /**
         * Takes the number after "All:" on each stats line, e.g. "All:0.953" gives 0.953; only one
         * digit before the dot is matched.
         */
        private val SSIM_ALL_VALUE_REGEX = "(?<=All:)[0-9]\\.[0-9]+".toRegex()

        /**
         * Minimal average SSIM value for two videos to be judged the same
         */
        const val MAX_DIFF_COEFFICIENT = 0.89
    }

    /**
     * Replacing any same-named file keeps earlier results out of the average.
     */
    private fun createTmpResultFile(context: Context) = File(
        context.cacheDir, "${System.currentTimeMillis()}.txt"
    ).apply {
        if (exists())
            delete()

        createNewFile()
    }

    /**
     * An empty stats file averages to NaN, and NaN >= threshold is false.
     */
    private fun getResult(data: File): Double {
        return data.bufferedReader(Charsets.UTF_8)
            .useLines { lines ->
                lines
                    .map { getSsimAllValue(it) }
                    .toList()
                    .average()
            }
    }

    private fun getSsimAllValue(string: String): Double {
        // Lines without a match count as 0.0 and pull the average down.
        return SSIM_ALL_VALUE_REGEX.find(input = string)?.value?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Judge as the same two videos from [main] file path and [ref] file path based on SSIM filter.
     *
     * @param main File for comparing
     * @param ref Reference file.
     *
     * @return null - on compare operation error, true - both files are the same, false - files are different
     */
    fun isMediaTheSame(main: File, ref: File): Boolean? {
        val tmpFile = createTmpResultFile(context = context)

        val process = ffmpeg.execute(arrayOf(
            "-hide_banner", "-i", main.absolutePath, "-i", ref.absolutePath,
            "-filter_complex", "ssim=f=${tmpFile.absolutePath}", "-f", "null", "-"
        ))
        // Draining stderr before waitFor keeps ffmpeg from stalling on a full pipe.
        val error = process.errorStream.bufferedReader(Charsets.UTF_8).readText()
        if (process.waitFor() != 0) {
            Log.e(TAG, "ERROR $error")
            tmpFile.delete()
            return null
        }

        val result = getResult(data = tmpFile)
        Log.d(TAG, "Diff for ${main.absolutePath} && ${ref.absolutePath}: $result")

        tmpFile.delete()
        // The threshold is a minimum: an average of 0.90 passes, 0.88 fails.
        return result >= MAX_DIFF_COEFFICIENT
    }
}
