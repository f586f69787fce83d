/*
 * Runs a two-stage captions pipeline: it prepares and uploads the audio of the selected video
 * ranges, then asks the processor to transcribe the returned location, polling again while no
 * content is ready. Upload and transcribe progress live in two state flows, and statusFlow
 * combines them into one CaptionsProcessStatus stream. While that stream is collected it also
 * starts each transcription, clears cached locations on errors, stops the animated progress and
 * restarts on NotFound, so transcription only moves forward while statusFlow has a collector.
 * Callers start with upload(), then transcribe() to request transcription and start the 1–99
 * progress animation, and stop() to reset or cancel. Upload locations are cached per language and
 * reused until the video ranges change or an error removes them.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate

import java.util.UUID

/**
 * Both delays are constructor parameters with production defaults, which lets tests shorten the
 * progress animation and the wait between transcribe polls.
 */
internal class CaptionsProcess(
    private val sessionHelper: EditorSessionHelper,
    val captionsProcessor: CaptionsProcessor,
    private val progressIncrementDelay: Long = PROGRESS_INCREMENT_DELAY,
    private val restartTranscribeDelay: Long = RESTART_TRANSCRIBE_DELAY
) {
    companion object {
        private const val TAG = "CaptionsProcessor"

        private const val PROGRESS_INCREMENT_DELAY = 200L
        private const val RESTART_TRANSCRIBE_DELAY = 3000L
    }

    /**
     * A null job counts as cancelled in isAnimatedProgressCancelled, so the NoContent polling loop
     * only continues while an animation started by transcribe() is still alive.
     */
    private var animatedProgressJob: Job? = null

    /**
     * Counts transcribe calls since the last upload(), which resets it; it only appears in log
     * output.
     */
    private var counterTranscribeRequests = 0

    /**
     * Receives values 1..99 from startProgressAsync; nothing here resets it to 0 or sends 100.
     */
    val animatedProgressFlow: MutableStateFlow<Int> = MutableStateFlow(0)
    private var uploadJob: Job? = null
    /**
     * Set by every upload() call; restart() reuses it to launch the new upload, so restart depends
     * on upload() having run first.
     */
    private lateinit var prepareCoroutineScope: CoroutineScope

    /**
     * Both are set only by upload(); removeCachedLocation checks initialization because error
     * branches of statusFlow can run before any upload.
     */
    private lateinit var selectedLanguage: CaptionsLanguage
    private lateinit var selectedVideoRanges: List<VideoRecordRange>

    /**
     * Only UploadState.Success lets statusFlow look at the transcribe state; every other value
     * maps straight to a status.
     */
    sealed class UploadState {
        object Default : UploadState() {
            override fun toString(): String {
                return "UploadState.Default"
            }
        }

        // The location returned by the processor's upload, later passed to transcribe and cached
        // per language.
        data class Success(
            val location: String
        ) : UploadState() {
            override fun toString(): String {
                return "UploadState.Success(${location})"
            }
        }

        object Canceled : UploadState() {
            override fun toString(): String {
                return "UploadState.Canceled"
            }
        }

        object InProgress : UploadState() {
            override fun toString(): String {
                return "UploadState.InProgress"
            }
        }

        object Failure : UploadState() {
            override fun toString(): String {
                return "UploadState.Failure"
            }
        }

        object NoInternetConnectionFailure : UploadState() {
            override fun toString(): String {
                return "UploadState.NoInternetConnectionFailure"
            }
        }
    }

    private val uploadFlow = MutableStateFlow<UploadState>(UploadState.Default)

    sealed class TranscribeState {
        // noContent marks a repeat request after a NoContent poll; statusFlow then reports
        // InProgress(1000) instead of InProgress().
        data class Requested(val noContent: Boolean = false) : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Requested"
            }
        }

        object InProgress : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.InProgress"
            }
        }

        object Default : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Default"
            }
        }

        // Holds the parsed results that statusFlow turns into CaptionsData, or into
        // NoSpeechRecognized when the list is empty.
        data class Success(
            val resultList: List<CaptionResultsParser.Result>
        ) : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Success"
            }
        }

        object Failure : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Failure"
            }
        }

        object NotFound : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.NotFound"
            }
        }

        object NoInternetConnection : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.NoInternetConnection"
            }
        }
    }

    private val transcribeFlow = MutableStateFlow<TranscribeState>(TranscribeState.Default)

    /**
     * Maps each language to its last successful upload location, so re-running the same language
     * and ranges skips the audio upload.
     */
    private val locationsCache: MutableMap<CaptionsLanguage, String> = mutableMapOf()

    /**
     * elapsedRealtime at the last upload(), reset to -1 by stop(); it is only used to log the
     * total processing time.
     */
    private var totalTimeMs = -1L

    /**
     * Each collector runs this transform itself, so its side effects happen once per active
     * collector. The upload state is checked first; result stays null only for
     * UploadState.Success, and only then does the transcribe state decide. conflate lets a slow
     * collector skip intermediate statuses.
     */
    val statusFlow: Flow<CaptionsProcessStatus?> =
        uploadFlow.combine(transcribeFlow) { uploadState, transcribeState ->
            var result: CaptionsProcessStatus? = null

            Log.d(TAG, """---> States received 
                    upload = $uploadState,
                    transcribe = $transcribeState
        """.trimMargin())
            if (uploadState is UploadState.Default) {
                result = CaptionsProcessStatus.Default

            } else if (uploadState is UploadState.Failure) {
                // Both upload error paths drop the cached location so the next attempt uploads the
                // audio again, then stop the animation before reporting.
                removeCachedLocation()
                stopProgress()
                result = CaptionsProcessStatus.NoSpeechRecognized

            } else if (uploadState is UploadState.NoInternetConnectionFailure) {
                removeCachedLocation()
                stopProgress()
                result = CaptionsProcessStatus.NoInternetConnection

            } else if (uploadState is UploadState.InProgress) {
                result = CaptionsProcessStatus.InProgress()

            } else if (uploadState is UploadState.Canceled) {
                result = CaptionsProcessStatus.Canceled
            }

            if (result != null) {
                Log.d(TAG, "Send state --> $result")
                result

            } else {
                if (uploadState is UploadState.Success) {
                    // upload success
                    if (transcribeState is TranscribeState.Requested) {
                        // The transcription is awaited inside the transform, so this InProgress
                        // status is emitted only after the transcribe call returns; the state it
                        // emitted is handled on the next round of combine.
                        handleTranscribeAsync(uploadState.location)
                        result = CaptionsProcessStatus.InProgress(
                            if (transcribeState.noContent) 1000 else null
                        )

                    } else if (transcribeState is TranscribeState.Failure) {
                        removeCachedLocation()
                        stopProgress()
                        result = CaptionsProcessStatus.NoSpeechRecognized

                    } else if (transcribeState is TranscribeState.NoInternetConnection) {
                        removeCachedLocation()
                        stopProgress()
                        result = CaptionsProcessStatus.NoInternetConnection

                    } else if (transcribeState is TranscribeState.Success) {
                        stopProgress()
                        Log.d(
                            TAG, """Captions processing finished:
                        | total time = ${SystemClock.elapsedRealtime() - totalTimeMs} ms""".trimMargin()
                        )

                        // An empty result list counts as no speech. Otherwise each result gets a
                        // fresh random UUID, so identical results produce different ids on each
                        // emission.
                        result = if (transcribeState.resultList.isEmpty()) {
                            CaptionsProcessStatus.NoSpeechRecognized

                        } else {
                            val list = transcribeState.resultList.map {
                                CaptionsData(
                                    UUID.randomUUID(),
                                    it.startMs,
                                    it.endMs,
                                    it.text
                                )
                            }

                            CaptionsProcessStatus.Success(list)
                        }

                    } else if (transcribeState is TranscribeState.NotFound) {
                        // NotFound drops the cached location and uploads again from scratch
                        // through restart(), reporting InProgress(2000) meanwhile.
                        restart()
                        result = CaptionsProcessStatus.InProgress(2 * 1000)

                    } else {
                        // Reached for the Default and InProgress transcribe states while the
                        // upload has succeeded.
                        result = CaptionsProcessStatus.InProgress()
                    }

                    Log.d(TAG, "Send state1 --> $result")
                }

                result
            }
        }.conflate()

    private suspend fun handleTranscribeAsync(location: String) {
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher; the processor's transcribe call blocks this coroutine
            // until it returns one of the five result types.
            counterTranscribeRequests++
            Log.d(TAG, "Transcribe by location = $location")
            transcribeFlow.emit(TranscribeState.InProgress)
            when (val result = captionsProcessor.transcribe(location)) {
                is CaptionsProcessor.TranscribeResult.Failure -> {
                    transcribeFlow.emit(TranscribeState.Failure)
                }

                CaptionsProcessor.TranscribeResult.NoInternetConnection -> {
                    transcribeFlow.emit(TranscribeState.NoInternetConnection)
                }

                CaptionsProcessor.TranscribeResult.NotFound -> {
                    Log.w(TAG, "Server could not find transcribed result by location. Restart!")
                    transcribeFlow.emit(TranscribeState.NotFound)
                }

                CaptionsProcessor.TranscribeResult.NoContent -> {
                    Log.d(
                        TAG,
                        "No transcribed results by location = $location, " +
                                "attempt = $counterTranscribeRequests!"
                    )
                    // Polling step: after restartTranscribeDelay (3000 ms by default) it emits
                    // Requested(noContent = true), which statusFlow turns into another transcribe
                    // call. The loop ends once stop() or a terminal status has cancelled or
                    // cleared the animation job.
                    delay(restartTranscribeDelay)
                    if (!isAnimatedProgressCancelled()) {
                        // Request transcribe again
                        transcribeFlow.emit(TranscribeState.Requested(noContent = true))
                    }
                }

                is CaptionsProcessor.TranscribeResult.Success -> {
                    transcribeFlow.emit(TranscribeState.Success(result.resultList))
                }
            }
        }
    }

    private suspend fun handleUploadAsync() {
        Log.d(TAG, "Handle upload captions by language = $selectedLanguage")

        withContext(Dispatchers.IO) {

            // A missing audio track is treated the same as a file that could not be prepared:
            // UploadState.Failure, which statusFlow reports as NoSpeechRecognized.
            val isAudioFileReady: Boolean = try {
                captionsProcessor.prepareAudioFile(sessionHelper.moviesStorage, selectedVideoRanges)
            } catch (e: CaptionsProcessor.NoAudioException) {
                Log.w(TAG, "Cannot prepare audio: video has no audio")
                false
            }
            if (!isAudioFileReady) {
                Log.w(TAG, "Cannot upload captions: audio file is not prepared")
                uploadFlow.emit(UploadState.Failure)
                return@withContext
            }
            Log.d(TAG, "Start uploading audio file")

            uploadFlow.emit(UploadState.InProgress)

            // A non-blank cached location for the language is used without calling upload; a
            // missing or blank entry falls through to a real upload.
            val uploadResult =
                locationsCache[selectedLanguage]?.takeIf { !it.isBlank() }?.let { cachedLocation ->
                    Log.d(TAG, "Use cached location = $cachedLocation")
                    CaptionsUploadResult.Success(cachedLocation)

                } ?: captionsProcessor.upload(selectedLanguage).apply {
                    Log.d(TAG, "Audio file is uploaded. Received location = $this")
                }

            // Any result type other than these three leaves uploadFlow at InProgress.
            if (uploadResult is CaptionsUploadResult.InternetConnectionError) {
                uploadFlow.emit(UploadState.NoInternetConnectionFailure)

            } else if (uploadResult is CaptionsUploadResult.NoSpeechRecognisedError) {
                uploadFlow.emit(UploadState.Failure)

            } else if (uploadResult is CaptionsUploadResult.Success) {
                // Only successful locations are cached, under the language that was current when
                // the upload started.
                locationsCache[selectedLanguage] = uploadResult.location
                uploadFlow.emit(UploadState.Success(uploadResult.location))
            }
        }
    }

    private fun removeCachedLocation() {
        if (::selectedLanguage.isInitialized) {
            locationsCache.remove(selectedLanguage)
        }
    }

    /**
     * Sets both flows directly so that statusFlow reports InProgress and the transcribe state is
     * Requested, then repeats upload() with the stored scope, language and ranges; the fresh
     * upload ignores the cache because it was just cleared.
     */
    private fun restart() {
        Log.d(TAG, "Restart caption processing")
        removeCachedLocation()
        uploadFlow.value = UploadState.InProgress
        transcribeFlow.value = TranscribeState.Requested()
        upload(prepareCoroutineScope, selectedLanguage, selectedVideoRanges)
    }

    /**
     * The delay grows as progress nears the end. With the default 200 ms: 1–49 take 49×200 = 9.8
     * s, 50–79 take 30×400 = 12 s, 80–89 take 10×1000 = 10 s and 90–99 take 10×2000 = 20 s, about
     * 52 s in all, and it stops at 99.
     */
    private suspend fun startProgressAsync() {
        withContext(Dispatchers.IO) {
            for (progressValue in 1..99) {
                Log.d(TAG, "Animated progress = $progressValue")
                val factor = when {
                    progressValue < 50 -> 1
                    progressValue < 80 -> 2
                    progressValue < 90 -> 5
                    else -> 10
                }
                delay(factor * progressIncrementDelay)
                // Checked after the delay so a job cancelled during the final wait sends no
                // further value.
                if (isActive) {
                    animatedProgressFlow.emit(progressValue)
                }
            }
        }
    }

    /**
     * Waits for the animation job to finish cancelling before clearing it, so
     * isAnimatedProgressCancelled reports true from here on.
     */
    private suspend fun stopProgress() {
        Log.d(TAG, "Stop animated progress")
        animatedProgressJob?.let { job ->
            job.cancelAndJoin()
        }
        animatedProgressJob = null
    }

    @VisibleForTesting
    internal fun getLocation(language: CaptionsLanguage): String? {
        return locationsCache[language]
    }

    @VisibleForTesting
    internal fun isAnimatedProgressCancelled(): Boolean {
        // True when no animation job exists or when the existing one has been cancelled.
        return animatedProgressJob == null ||
                (animatedProgressJob != null && animatedProgressJob?.isCancelled == true)
    }

    fun isCanceled(): Boolean {
        return uploadFlow.value is UploadState.Canceled
    }

    suspend fun stop() {
        totalTimeMs = -1
        // Upload errors keep their state; otherwise the transcribe state decides whether the run
        // is reset, left as an error, or marked Canceled.
        if ((uploadFlow.value is UploadState.Failure) ||
            (uploadFlow.value is UploadState.NoInternetConnectionFailure)
        ) {
            Log.w(TAG, "Unable to upload file")
        } else when (transcribeFlow.value) {
            is TranscribeState.Success -> {
                Log.d(TAG, "Stop processing: processing was completed -> reset")
                // A finished run goes back to UploadState.Default, so statusFlow emits
                // CaptionsProcessStatus.Default.
                uploadFlow.value = UploadState.Default
            }
            is TranscribeState.Failure,
            is TranscribeState.NoInternetConnection -> {
                Log.d(TAG, "Stop processing: error")
            }
            is TranscribeState.Default -> {
                Log.d(TAG, "Stop processing: not started")
            }
            else -> {
                Log.d(TAG, "Stop processing: cancel")
                // Covers the Requested, InProgress and NotFound states, meaning work was still
                // running; statusFlow then reports Canceled.
                uploadFlow.value = UploadState.Canceled
            }
        }
        // Reset only after the branch above has read the old transcribe state.
        transcribeFlow.value = TranscribeState.Default
        // The upload job is joined before the animation is stopped, so no upload emission arrives
        // after stop() returns.
        uploadJob?.let { job ->
            job.cancelAndJoin()
        }
        stopProgress()
    }

    /**
     * Expects upload() to have run; the Requested state only turns into a transcribe call once
     * statusFlow sees UploadState.Success.
     */
    fun transcribe(coroutineScope: CoroutineScope) {
        Log.d(TAG, "Request transcribe")
        coroutineScope.launch {
            // Cancels any previous animation first so only one progress job runs at a time.
            animatedProgressJob?.cancelAndJoin()
            animatedProgressJob = coroutineScope.launch {
                startProgressAsync()
            }

            // Emitted after the new progress job is assigned, so NoContent polling sees a live
            // animation.
            transcribeFlow.emit(TranscribeState.Requested())
        }
    }

    fun upload(
        coroutineScope: CoroutineScope,
        language: CaptionsLanguage,
        videoRanges: List<VideoRecordRange>
    ) {
        Log.d(TAG, "Upload audio by language = $language")

        totalTimeMs = SystemClock.elapsedRealtime()

        prepareCoroutineScope = coroutineScope

        // New ranges mean different audio, so every cached location is discarded for all languages
        // and the old transcription is reset.
        if (::selectedVideoRanges.isInitialized) {
            if (selectedVideoRanges != videoRanges) {
                transcribeFlow.value = TranscribeState.Default
                locationsCache.clear()
            }
        }
        selectedVideoRanges = videoRanges

        if (::selectedLanguage.isInitialized) {
            // A language change resets the transcribe state but keeps the cache, so a cached
            // location for the new language is still reused.
            if (selectedLanguage != language) {
                transcribeFlow.value = TranscribeState.Default
            }
        }
        selectedLanguage = language

        uploadFlow.value = UploadState.InProgress
        // Restarts the attempt counter used in the NoContent log messages.
        counterTranscribeRequests = 0
        uploadJob = coroutineScope.launch {
            handleUploadAsync()
        }
    }
}
