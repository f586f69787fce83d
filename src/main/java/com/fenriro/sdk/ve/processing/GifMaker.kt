package com.fenriro.sdk.ve.processing

import android.os.SystemClock
import android.util.Log
import java.io.File

/**
 * Make gif from video.
 */
class GifMaker(private val ffmpeg: FFmpeg) {

    companion object {
        private const val TAG = "GifMaker"
        private const val SCALE_ALGORITHM = "lanczos"

        /**
         * Plays frames 1 to 28 backwards after the clip (end_frame is the first frame dropped),
         * giving a forward-then-back loop. Frame 0 is skipped so it does not repeat at the loop
         * seam.
         */
        private const val REVERSE_FILTER = "split[rsrc][rtmp];[rtmp]trim=start_frame=1:end_frame=29,setpts=PTS-STARTPTS,reverse[reversed];[rsrc][reversed]concat"
        /**
         * palettegen consumes its whole input to build one palette, so the stream is split and the
         * second copy is mapped through that palette.
         */
        private const val DITHERING_FILTER = "split[psrc0][psrc1];[psrc0]palettegen[palette];[psrc1][palette]paletteuse"
    }

    /**
     * Make GIF file from specified [srcVideoPath] with properties in [params] and save it as [Params.destFile].
     *
     * @return true if GIF was created successfully.
     */
    @Throws(FFmpegException::class)
    fun make(srcVideoPath: String, params: Params, overwrite: Boolean = false): Boolean {
        Log.d(TAG, "Make gif with params: $params")
        val filters = StringBuilder()
        // A height of -1 keeps the source aspect ratio.
        filters.append("scale=${params.width}:-1:flags=$SCALE_ALGORITHM,")
        filters.append(if (params.reverse) "$REVERSE_FILTER," else "")
        // fps comes after the reverse step, so the trim frame numbers count source frames, not GIF
        // frames.
        filters.append("fps=${params.fps}")
        filters.append(if (params.useDithering) ",$DITHERING_FILTER" else "")

        // For the default 0..1000 range this seeks to 0ms and reads 1000ms. The range end is used
        // as an end time, not as an inclusive last element.
        val cmd = arrayListOf(
            "-ss", "${params.sourceVideoRangeMs.first}ms", // trim video from start
            "-t", "${params.sourceVideoRangeMs.last - params.sourceVideoRangeMs.first}ms", // and to duration
            "-i", srcVideoPath, // Video path
            "-filter_complex",
            filters.toString(), // and filters
            if (overwrite) "-y" else null, // rewrite existing files without asking
            params.destFile.absolutePath
        ).filterNotNull().toTypedArray()

        val startTime = SystemClock.elapsedRealtime()
        val makeGifProcess = ffmpeg.execute(cmd)
        // Draining stderr before waitFor keeps ffmpeg from stalling on a full pipe.
        val error = makeGifProcess.errorStream.reader().readText()
        val result = makeGifProcess.waitFor()
        val isSuccess = if (result == 0) {
            true
        } else {
            Log.e(TAG, "ERROR $error")
            // A failed run may leave a partial file, which is removed so no broken GIF remains.
            params.destFile.delete()
            false
        }

        Log.d(TAG, "Gif exported in ${SystemClock.elapsedRealtime() - startTime} ms")

        return isSuccess
    }

    /**
     * Params for creating gif
     * @property destFile - dest file of GIF.
     * @property sourceVideoRangeMs - range of source video timeline.
     * @property fps - target gif FPS.
     * @property width - target gif width, height is scaled to keep the video aspect ratio.
     * @property useDithering - use or not dithering
     * @property reverse - add reversed part to video to create smooth reverse effect.
     */
    data class Params(
        val destFile: File,
        val sourceVideoRangeMs: LongRange = LongRange(0L, 1000L),
        val fps: Int = 15,
        val width: Int = 240,
        val useDithering: Boolean = true,
        val reverse: Boolean = true
    )
}
