/*
 * Builds ffmpeg command lines for three audio jobs: concatenating inputs, generating silence, and
 * cutting a video's audio over a range. Each method returns false only if the process cannot be
 * started. The returned Process is not awaited here, so true means ffmpeg was launched.
 */
package com.fenriro.sdk.ve.processing

import android.util.Log
import java.io.File

class FFmpegAudioProcessor(private val ffmpeg: FFmpeg) {

    fun combine(
        destFile: File,
        audioSourcePaths: List<String>,
        params: Params
    ): Boolean {
        val cmd = mutableListOf<String>()
        val audioSourcesCount = audioSourcePaths.size

        audioSourcePaths.forEach { audioFile ->
            cmd += "-i"
            cmd += audioFile
        }

        // combine audio
        val audioSource = (0 until audioSourcePaths.size).map { "[$it:a]" }.joinToString(separator = "")
        // With two inputs this gives "[0:a][1:a]concat=n=2:v=0:a=1", which joins one audio stream
        // per input in list order and produces no video.
        val audioCombineFilter = "${audioSource}concat=n=$audioSourcesCount:v=0:a=1"
        cmd += "-filter_complex"
        cmd += audioCombineFilter
        cmd += "-ab"
        // With the default Params, this gives "-ab 64k".
        cmd += "${params.bitrateKbs}k"
        cmd += destFile.absolutePath

        return try {
            ffmpeg.execute(cmd.toTypedArray())
            true
        } catch (ex: FFmpegException) {
            Log.w(TAG, "Cannot combine audio files", ex)
            false
        }
    }

    fun createSilentAudio(audioDest: File, range: Range, params: Params): Boolean {
        // The lavfi input anullsrc produces silent 48 kHz audio, and -t cuts it to range.duration.
        val cmd = arrayOf<String>(
            "-f", "lavfi",
            "-i", "anullsrc=sample_rate=48000",
            "-t", range.duration,
            "-ab", "${params.bitrateKbs}k",
            audioDest.absolutePath
        )
        return try {
            ffmpeg.execute(cmd)
            true
        } catch (ex: FFmpegException) {
            Log.w(TAG, "Cannot create silence audio file", ex)
            false
        }
    }

    fun extract(audioDest: File, videoFilePath: String, range: Range, params: Params): Boolean {
        // -ss and -t follow -i, so they trim this input's output. -map 0:a keeps only its audio
        // streams, and -c copy writes them without re-encoding.
        val cmd = arrayOf<String>(
            "-i", videoFilePath,
            "-ss", range.start, "-t", range.duration,
            "-map", "0:a",
            "-ab", "${params.bitrateKbs}k",
            "-c", "copy",
            audioDest.absolutePath
        )

        return try {
            ffmpeg.execute(cmd)
            true
        } catch (ex: FFmpegException) {
            Log.w(TAG, "Cannot extract audio file", ex)
            false
        }
    }

    /**
     * The bitrate is in kilobits per second and defaults to 64.
     */
    data class Params(
        val bitrateKbs: Int = 64
    )

    /**
     * @property start value in ffmpeg format
     * @property duration value in ffmpeg format
     */
    data class Range(
        val start: String,
        val duration: String
    )

    companion object {
        private const val TAG = "ExtractAudioProcessor"
    }

}
