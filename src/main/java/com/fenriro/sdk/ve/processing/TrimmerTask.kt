/*
 * Builds one ffmpeg command per Params. The command cuts each range with an input seek and
 * duration, scales every video stream to the draw size, joins them with the concat filter and
 * writes the output file. The ranges are then remapped onto that file, using its measured
 * duration. execute handles the Params in order, and the first exception stops the rest. cancel
 * may come from another thread and is seen before each Params and after the running process ends.
 * Content Uris are opened as /proc paths for the command and closed whatever the outcome.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.VETaskException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.FFmpegHelper
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.io.File
import java.io.InputStreamReader

/**
 * Re-encodes the played part of each range, one after another, into one file per [Params], at the
 * draw size, through the SDK's ffmpeg tool. Each range comes back pointing at its part of the new
 * file, with its mediaId kept.
 */
class TrimmerTask(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val durationExtractor: DurationExtractor
) {
    class Params(
        val ranges: List<VideoRecordRange>,
        val outputFile: File,
        val withAudio: Boolean,
        val drawSize: Size,
        val withEffects: Boolean
    )

    /**
     * Volatile because cancel runs on a different thread from execute.
     */
    @Volatile
    private var canceled = false

    /**
     * Set only while ffmpeg runs, so cancel has a process to destroy.
     */
    @Volatile
    private var process: Process? = null

    @Throws(VETaskException::class, InterruptedException::class)
    fun execute(params: List<Params>): List<VideoRecordRange> = params.flatMap { trim(it) }

    fun cancel() {
        canceled = true
        process?.destroy()
    }

    private fun trim(params: Params): List<VideoRecordRange> {
        // Checked before each Params, so a cancel between files skips the remaining ones.
        if (canceled) throw InterruptedException()
        val ranges = params.ranges
        // Audio is kept only where every range has some, since the parts are joined track by track.
        val audio = params.withAudio && ranges.all { it.containsAudio }
        val paths = mutableListOf<String>()
        try {
            val inputs = ranges.flatMap { range ->
                val path = FFmpegHelper.getSafPathForRead(context, range.sourceUri)?.also { paths += it }
                    ?: throw VETaskException("Cannot read ${range.sourceUri}", null)
                // Options placed before -i apply to that input: a range that plays 2000 ms from
                // 1500 ms gives "-ss 1.500 -t 2.000".
                listOf("-ss", seconds(range.playFromMs), "-t", seconds(range.providePlaybackDurationMs()), "-i", path)
            }
            val size = params.drawSize
            // Two ranges with audio at 720x1280 give
            // "[0:v]scale=720:1280,setsar=1[v0];[1:v]scale=720:1280,setsar=1[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]".
            // setsar=1 gives every part the same sample aspect ratio, which concat needs.
            val filter = ranges.indices.joinToString("") { "[$it:v]scale=${size.width}:${size.height},setsar=1[v$it];" } +
                ranges.indices.joinToString("") { if (audio) "[v$it][$it:a]" else "[v$it]" } +
                "concat=n=${ranges.size}:v=1:a=${if (audio) 1 else 0}" + (if (audio) "[v][a]" else "[v]")
            // -y overwrites an existing output, and -an drops audio when it is not kept.
            val cmd = listOf("-y") + inputs + listOf("-filter_complex", filter, "-map", "[v]") +
                (if (audio) listOf("-map", "[a]") else listOf("-an")) + params.outputFile.absolutePath

            val running = FFmpeg(context).execute(cmd.toTypedArray())
            process = running
            // stderr is read to its end before waitFor, so ffmpeg cannot stall on a full pipe, and
            // the text is kept for the error log.
            val error = InputStreamReader(running.errorStream, Charsets.UTF_8).readText()
            val exitCode = running.waitFor()
            process = null
            // A destroyed process exits with a nonzero code, so cancel is checked first and
            // reported as an interruption, not a failure.
            if (canceled) throw InterruptedException()
            if (exitCode != 0) {
                Log.e(TAG, error)
                throw VETaskException("Trimming into ${params.outputFile.name} failed ($exitCode)", null)
            }
        } finally {
            // Runs on success, failure and cancel alike, closing every descriptor opened above.
            paths.forEach(FFmpegHelper::closeSafPath)
        }

        val outputUri = Uri.fromFile(params.outputFile)
        val durationMs = durationExtractor.extractDurationMilliSec(context, outputUri)
        var startMs = 0L
        // Ranges are laid end to end in the new file, each end capped at the measured duration.
        // Parts of 2000 and 3000 ms give 0–2000 and 2000–5000; a measured 4980 turns the second
        // into 2000–4980.
        return ranges.map { range ->
            val endMs = (startMs + range.providePlaybackDurationMs()).coerceAtMost(durationMs)
            range.copy(
                durationMs = durationMs,
                sourceUri = outputUri,
                playFromMs = startMs,
                playToMs = endMs,
                containsAudio = audio
            ).also { startMs = endMs }
        }
    }

    /**
     * The ROOT locale keeps the decimal separator a dot: 1500 ms gives "1.500".
     */
    private fun seconds(ms: Long) = "%.3f".format(java.util.Locale.ROOT, ms / 1000.0)

    private companion object {
        const val TAG = "TrimmerTask"
    }
}
