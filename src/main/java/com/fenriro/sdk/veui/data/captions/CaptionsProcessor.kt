/*
 * Builds one audio file from a list of video record ranges for speech recognition, uploads it
 * through the loader, and turns the transcription the loader returns into parsed caption results.
 * prepareAudioFile keeps the ranges it last used and the file it built in instance state. A later
 * call with equal ranges reuses that file, and upload sends whatever file the state holds at that
 * moment. A single range is cut from its source video. With several ranges, each is cut or
 * replaced by silence of the same duration, the pieces are combined, and the pieces are then
 * deleted. transcribe does not touch that state and maps each loader outcome to its own result
 * type.
 */
package com.fenriro.sdk.veui.data.captions

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.waitAccessOrNull
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.isSlideshow
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import java.util.UUID

/**
 * Its state is read and written by prepareAudioFile and read by upload, so upload finds no file
 * until a prepare call has set one.
 */
internal class CaptionsProcessor(
    private val context: Context,
    private val audioProcessor: FFmpegAudioProcessor,
    private val loader: CaptionsLoader,
    private val parser: CaptionResultsParser
) {

    /**
     * This one parameter object goes to every extract, createSilentAudio and combine call.
     */
    private val audioParams = FFmpegAudioProcessor.Params(64)

    /**
     * These are the ranges the current audioFile was built from. prepareAudioFile compares them
     * with the incoming list using list equality, element by element.
     */
    private val videoRanges = mutableListOf<VideoRecordRange>()
    private var audioFile: File? = null

    fun getCaptionsProcessingValidationType(
        list: List<VideoRecordRange>
    ): CaptionProcessingValidationType = when {
        // Empty list of video ranges - captions not available
        list.isEmpty() -> CaptionProcessingValidationType.NOT_AVAILABLE
        // With the limit at 1, ranges from two different sourceUris give NOT_AVAILABLE. Several
        // ranges from one source still pass and later take the multi-range path.
        list.distinctBy { it.sourceUri }.size > MAX_UNIQUE_VIDEO_SOURCES -> CaptionProcessingValidationType.NOT_AVAILABLE
        // Only the first range's type is checked.
        list.first().type.isSlideshow() -> CaptionProcessingValidationType.NOT_AVAILABLE
        // Can't get captions when pip video applied
        list.isPipApplied() -> CaptionProcessingValidationType.NO_SPEECH
        else -> CaptionProcessingValidationType.AVAILABLE
    }

    /**
     * Returns the first match in listFiles order, which is not guaranteed to be the newest file.
     * listFiles gives null when storage cannot be listed, and this then returns null.
     */
    private fun findLastCreated(moviesStorage: File): File? {
        moviesStorage.listFiles()?.forEach { file ->
            if (file.toString().contains(CAPTION_FILE_PREFIX) &&
                file.toString().endsWith("m4a")
            ) {
                return file
            }
        }
        return null
    }

    private fun generateCaptionUploadFileName() =
        "$CAPTION_FILE_PREFIX${UUID.randomUUID()}.m4a"

    suspend fun prepareAudioFile(
        storage: File,
        newVideoRanges: List<VideoRecordRange>
    ): Boolean {
        val startTime = SystemClock.elapsedRealtime()
        // On a fresh instance this can adopt a caption file left on disk, but videoRanges is still
        // empty. For example, an empty list against a one-element newVideoRanges is not equal, so
        // the audio is prepared again.
        audioFile = audioFile ?: findLastCreated(storage)
        Log.d(LOG_TAG, "Prepare audio. Previous = ${audioFile?.absolutePath}")
        if (audioFile != null && audioFile?.exists() == true && videoRanges == newVideoRanges) {
            // nothing to do here, return the last created audio
            Log.d(LOG_TAG, "Audio exists")
            return true
        }

        // Cleared before any work starts, so if extraction fails or throws, upload finds no file
        // instead of the old one.
        audioFile = null
        videoRanges.clear()
        videoRanges.addAll(newVideoRanges)

        // An empty list also takes this branch and ends with null from the empty-result case, so
        // the call returns false.
        val newAudioFile = if (videoRanges.size != 1) {
            prepareAudioMultipleSources(storage)
        } else {
            // Failure here throws NoAudioException instead of returning false. The ranges are
            // cleared first so that a retry rebuilds the file.
            prepareAudioSingleSource(storage) ?: run {
                videoRanges.clear()
                throw NoAudioException()
            }
        }

        audioFile = newAudioFile
        // Forgotten ranges make the next call prepare again rather than take an older file.
        if (newAudioFile == null) videoRanges.clear()

        Log.d(
            LOG_TAG,
            "Prepared audio file = ${audioFile?.absolutePath}, time = ${SystemClock.elapsedRealtime() - startTime}"
        )
        // True means audioFile is set and upload can send it.
        return audioFile != null
    }

    private suspend fun prepareAudioSingleSource(moviesStorage: File): File? {
        // The caption prefix lets findLastCreated locate this file in a later instance.
        val outputAudioFile = File(moviesStorage, generateCaptionUploadFileName())

        val videoRange = videoRanges.first()

        val videoFilePath = videoRange.sourceUri.getFilePath(context)

        if (videoFilePath == null) {
            Log.w(LOG_TAG, "Cannot extract audio : video file path is not resolved")
            return null
        }
        val videoFile = File(videoFilePath)
        Log.d(
            LOG_TAG,
            "Video source file = ${videoFile.absolutePath}, exists = ${videoFile.exists()}, len = ${videoFile.length()}"
        )

        // A false result from extract skips waiting and returns null right away.
        if (!audioProcessor.extract(
                outputAudioFile,
                videoFile.absolutePath,
                videoRange.toFFmpegRange(),
                audioParams
            )
        ) {
            Log.w(LOG_TAG, "Cannot start extracting audio from video = $videoFilePath")
            return null
        }
        // Waits up to MAX_FILE_ACCESS_TIMEOUT. Null is reported as a video without audio.
        val extractedAudioFile =
            outputAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)

        if (extractedAudioFile != null) {
            return extractedAudioFile
        } else {
            Log.w(
                LOG_TAG,
                "Cannot extract audio from video = $videoFilePath: video has no audio"
            )
            return null
        }
    }

    private suspend fun prepareAudioMultipleSources(moviesStorage: File): File? {
        Log.d(LOG_TAG, "Prepare audio file by sources = ${videoRanges.map { it.sourceUri }}")
        // There are some input sources : let's extract audio from video from each source
        val extractedAudioFiles = videoRanges.mapNotNull { videoRange ->
            val outputAudioFileName = "${videoRange.sourceUri.getTitle(context)}_${UUID.randomUUID()}"
            val outputAudioFile = File(moviesStorage, "$outputAudioFileName.m4a")
            val videoFilePath = videoRange.sourceUri.getFilePath(context)

            // If the source path cannot be resolved, silence of the range's duration is made in
            // its place, so the range still contributes audio to the combined file.
            if (videoFilePath == null) {
                Log.d(LOG_TAG, "Create silent audio from = ${videoRange.sourceUri}")
                if (audioProcessor.createSilentAudio(
                        outputAudioFile,
                        videoRange.toFFmpegRange(),
                        audioParams
                    )
                ) {
                    outputAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                } else {
                    Log.w(
                        LOG_TAG,
                        "Cannot create silent audio file for = ${videoRange.sourceUri}"
                    )
                    null
                }
            } else {
                if (audioProcessor.extract(
                        outputAudioFile,
                        videoFilePath,
                        videoRange.toFFmpegRange(),
                        audioParams
                    )
                ) {
                    // Extraction was reported as started, but the file did not become accessible
                    // in time. Silence is written to the same file and a second wait follows, so
                    // one range can take up to two timeouts.
                    if (outputAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT) == null) {
                        Log.w(
                            LOG_TAG,
                            "Could not extract audio : create silent audio"
                        )
                        audioProcessor.createSilentAudio(outputAudioFile, videoRange.toFFmpegRange(), audioParams)
                    }
                    outputAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath

                } else {
                    Log.w(
                        LOG_TAG,
                        "Cannot start extracting audio from video = $videoFilePath"
                    )
                    // If silence also fails, mapNotNull drops this range and the combined audio
                    // lacks its duration.
                    if (audioProcessor.createSilentAudio(outputAudioFile, videoRange.toFFmpegRange(), audioParams)) {
                        outputAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                    } else {
                        null
                    }
                }
            }
        }

        // Combining goes ahead as long as at least one piece exists, even if other ranges were
        // dropped.
        if (extractedAudioFiles.isNotEmpty()) {
            val calculatedAudioFile =
                File(moviesStorage, generateCaptionUploadFileName())

            return if (audioProcessor.combine(
                    calculatedAudioFile,
                    extractedAudioFiles,
                    audioParams
                )
            ) {
                calculatedAudioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)
            } else {
                Log.w(
                    LOG_TAG,
                    "Cannot generate caption audio file!"
                )
                null
            }.also {
                // remove all temporary audio files
                extractedAudioFiles.forEach { file ->
                    Log.d(LOG_TAG, "Delete temporary audio file = $file")
                    // Pieces are deleted whether or not combine succeeded. They are kept as path
                    // strings, so each one is wrapped in File again.
                    File(file).delete()
                }
            }
        } else {
            Log.w(
                LOG_TAG,
                "Cannot generate audio file from ${videoRanges.size} videos"
            )
            return null
        }
    }

    /**
     * Produces a start offset and a duration. For example, playFromMs 1500 and playToMs 4000 give
     * Range("1500ms", "2500ms").
     */
    private fun VideoRecordRange.toFFmpegRange() = FFmpegAudioProcessor.Range(
        "${playFromMs}ms",
        "${playToMs - playFromMs}ms"
    )

    suspend fun transcribe(location: String): TranscribeResult {
        // Only Success goes through the parser with PARAMS. The other loader outcomes map one to
        // one onto TranscribeResult cases.
        return when (val result = loader.transcribe(location)) {
            is LoadCaptionsResult.Success -> {
                TranscribeResult.Success(parser.parse(result.response, PARAMS))
            }

            is LoadCaptionsResult.Failure -> {
                Log.w(LOG_TAG, "Error while loading captions!", result.error)
                TranscribeResult.Failure(result.error)
            }

            LoadCaptionsResult.NoContent -> TranscribeResult.NoContent
            LoadCaptionsResult.NoInternetConnection -> TranscribeResult.NoInternetConnection
            LoadCaptionsResult.NotFound -> TranscribeResult.NotFound
        }.also {
            Log.d(LOG_TAG, "Transcribed results = $it")
        }
    }

    suspend fun upload(language: CaptionsLanguage): CaptionsUploadResult {
        // With no prepared file, this returns NoSpeechRecognisedError instead of throwing.
        val captionsFile = audioFile ?: run {
            Log.w(LOG_TAG, "Cannot upload: file does not exist!")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }

        // The file's own name, which starts with the caption prefix, is passed as the upload name.
        return loader.upload(captionsFile, language, captionsFile.name)
    }

    /**
     * The toString overrides on the object cases give readable names in the "Transcribed results"
     * log line.
     */
    sealed class TranscribeResult {
        data class Success(val resultList: List<CaptionResultsParser.Result>) : TranscribeResult()
        data class Failure(val throwable: Throwable) : TranscribeResult()
        object NoInternetConnection : TranscribeResult() {
            override fun toString() = "TranscribeResult.NoInternetConnection"
        }
        object NoContent : TranscribeResult() {
            override fun toString() = "TranscribeResult.NoContent"
        }
        object NotFound : TranscribeResult() {
            override fun toString() = "TranscribeResult.NotFound"
        }
    }

    /**
     * Thrown only from the single-range path of prepareAudioFile.
     */
    class NoAudioException : IllegalStateException()

    companion object {
        private const val MAX_UNIQUE_VIDEO_SOURCES = 1

        /**
         * The same parser parameters are used for every successful transcription.
         */
        private val PARAMS = CaptionResultsParser.Params(
            3_000L,
            1_000L,
            32
        )

        const val LOG_TAG = "CaptionsProcessor"

        const val CAPTION_FILE_PREFIX = "caption_"

        /**
         * Each waitAccessOrNull call may block for up to this long.
         */
        private const val MAX_FILE_ACCESS_TIMEOUT = 5000L // in ms
    }
}
