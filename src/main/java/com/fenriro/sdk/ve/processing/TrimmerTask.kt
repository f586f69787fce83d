package com.fenriro.sdk.ve.processing

import android.content.Context
import android.util.Size
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.VETaskException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.io.File

/**
 * PRIVATE BUILD PLACEHOLDER of part 10 (not committed): the ve part owns TrimmerTask, which
 * re-encodes ranges into files. Until it lands every trim fails.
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

    fun execute(params: List<Params>): List<VideoRecordRange> =
        throw VETaskException("TrimmerTask is not in the build yet", null)

    fun cancel() {}
}
