/*
 * Runs one export of a timeline of video and picture ranges into an encoded output file, blocking
 * the calling thread until it finishes. execute first builds, for each source, a speed value per
 * playback millisecond from the speed effects, then turns it into a per-millisecond video time map
 * and a total output duration in nanoseconds. It then creates an offscreen EGL context, a mask
 * renderer and an effects drawer, collects the music and video audio sources, builds an
 * EncodingBundle and hands each range in order to a VideoExportWork or PictureExportWork. stop()
 * sets a @Volatile flag, which is checked between phases and between ranges, and stops the current
 * work; waitForFinish() blocks on the lock until execute has reset its flags.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.SparseArray
import android.util.SparseLongArray
import com.fenriro.sdk.core.MediaEncodingCompletedListener
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.media.MediaFormatParams
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.slideshow.FileTextureLoader
import com.fenriro.sdk.ve.slideshow.ScalerBalanced
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ExportTask {

    /**
     * Held for the whole of execute, so a second execute on the same instance waits until the
     * first one returns; waitForFinish uses the same lock together with lockCondition.
     */
    private val lock = ReentrantLock()
    private val lockCondition = lock.newCondition()

    /**
     * The work for the range now being exported. processExport replaces it for each range, and
     * stop() stops it and clears it.
     */
    @Volatile
    private var exportWork: BaseExportWork? = null

    /**
     * Set by stop(). checkIfStopRequested turns it into an ExportStoppedException between setup
     * phases, and processExport breaks its range loop on it. A stop() that arrives while no export
     * runs stays set, so the next execute stops at its first check; execute clears the flag in its
     * outer finally.
     */
    @Volatile
    private var stopIsRequested = false

    /**
     * True from the moment execute takes the lock until its outer finally; waitForFinish loops on
     * it under the lock.
     */
    @Volatile
    private var isExporting = false

    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        encoderMediaFormat: MediaFormat? = null,
        isNeedSaveMetadata: Boolean
    ) {
        try {
            // Everything below runs under the lock. The outer finally resets the flags, signals
            // waiters and unlocks on every path, including exceptions.
            lock.lock()
            isExporting = true

            val startTime = SystemClock.elapsedRealtimeNanos()

            Log.d(TAG, " ======= EXPORT START ======= ")

            // Calculate full export duration
            val durationHelper = DurationHelper()
            durationHelper.setVideoRanges(params.videoRangeList.data)

            val sources = params.videoRangeList.data

            // Allocate speed arrays
            val audioSpeedData = SparseArray<FloatArray>() // Store speed data for each source
            val videoTimesData = SparseArray<LongArray>() // Store speed change times for the video track
            val durationsData = SparseLongArray() // Store playback duration of each source

            // Each source gets a speed array and a time array with one entry per playback
            // millisecond. Speeds start at 1.0 and times start at 0; the two steps below overwrite
            // them.
            allocateSpeedTimeArrays(sources, audioSpeedData, videoTimesData)

            // Assign array speed array by each effect
            // e.g. speedEffect1 with speed = 2.0 occurs in [100..300]ms
            //      in this case speed = 2.0 will be assigned to audioSpeedData[100..300]
            //
            // ===================================================================================
            prepareSpeedArray(params.effects.speedStack, audioSpeedData)

            // Create time map
            // ===================================================================================
            prepareTimesArray(sources, audioSpeedData, videoTimesData, durationsData)

            // Check intermediate stop
            checkIfStopRequested()

            // Create EGL context with offscreen surface
            // ===================================================================================
            val glCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
            // The pbuffer is OFFSCREEN_SIZE pixels square whatever the output size; the viewport
            // and the mask renderer take params.size instead.
            val offscreenSurface = try {
                OffscreenSurface(glCore, OFFSCREEN_SIZE, OFFSCREEN_SIZE)
            } catch (e: Throwable) {
                // The outer finally only releases objects that exist by the time it runs, so each
                // setup stage releases whatever was created before it and then rethrows.
                glCore.release()
                throw e
            }
            val renderer: IMaskRenderer = try {
                offscreenSurface.makeCurrent()
                // makeCurrent must come first, because initGLDefaults and the mask renderer both
                // act on the context that is current on this thread.
                initGLDefaults(params.size)
                BnBGLUtils.checkGlError("Prepare GL in Export Thread")

                // Create effect drawer for draw frames on shared context
                // ===================================================================================
                maskFactory.createMaskRenderer(
                    params.size.width,
                    params.size.height,
                    ConsistencyMode.SYNCHRONOUS
                )
            } catch (e: Throwable) {
                offscreenSurface.release()
                glCore.release()
                throw e
            }

            val drawer = try {
                GLEffectsDrawer.getEffectsDrawer(
                    renderer,
                    durationHelper,
                    params.effects.visualStack,
                    params.effects.autocutStack,
                    params.size.width,
                    params.size.height,
                    true
                )
            } catch (e: Throwable) {
                // Released in reverse order of creation: renderer, then surface, then context.
                renderer.release()
                offscreenSurface.release()
                glCore.release()
                throw e
            }

            // Configuring Audio Encoder
            // ===================================================================================
            var encodingBundle: EncodingBundle? = null
            // Passed to the video format builder; only VideoResolution.Original counts as full
            // resolution.
            val isFullResolution = params.resolution == VideoResolution.Original
            try {
                // Check intermediate stop
                checkIfStopRequested()

                // Relies on durationsData, so prepareTimesArray must already have run. Sources
                // whose files cannot be read are left out of the list rather than failing the
                // export.
                val videoAudioSources = getVideoAudioSources(context, params, sources, durationsData)
                videoAudioSources.forEach { Log.d(TAG, "Audio track = ${it.sourceUri}, volume = ${it.volume}") }

                val musicAudioSources = getAudioSources(params, durationHelper)

                val audioEncodingThreadFactory = ExportAudioThreadFactory(
                    context = context,
                    audioEffects = musicAudioSources,
                    videoAudios = videoAudioSources,
                    speedEffects = params.effects.speedStack
                )

                // When there is no music and no video audio, AudioEncodeData.empty is used;
                // otherwise a single buffer source built on params.extraAudioFile.
                val audioEncodeData = if (musicAudioSources.plus(videoAudioSources).isEmpty())
                    AudioEncodeData.empty
                else
                    AudioEncodeData.getSingleBufferSource(params.extraAudioFile)

                // Setup video encoder
                val outputFormat = encoderMediaFormat ?: RecordingParams.prepareExportVideoFormat(
                    params.size,
                    params.useHevcIfPossible,
                    params.videoRangeList.data.maxOf { it.speed },
                    isFullResolution
                )

                // The list of all codecs is used here only to build the capabilities text for the
                // log entry below.
                val codecList = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.toList()
                val mediaFormatParams = MediaFormatParams(outputFormat, codecList)
                Log.d(
                    TAG, StringBuilder("Encoding bundle:\n")
                        .append(resultFilePath)
                        .append("; \n")
                        .append(params.resolution)
                        .append("(").append(params.size).append("); ")
                        .append(mediaFormatParams.exportCapabilitiesInfoText)
                        .toString()
                )
                // Forwards only the output path of the finished audio encoding to the progress
                // listener.
                val encodingCompletedListener = MediaEncodingCompletedListener { outputPath, _, _ ->
                    progressListener.onAudioEncoded(outputPath)
                }

                // Assigned to the outer var so the finally can finish it; if the constructor
                // throws, the var stays null and nothing is finished.
                encodingBundle = EncodingBundle(
                    resultFilePath,
                    audioEncodingThreadFactory,
                    audioEncodeData,
                    glCore,
                    outputFormat,
                    params,
                    encodingCompletedListener
                )

                checkIfStopRequested()

                val processingStartTime = SystemClock.elapsedRealtimeNanos()

                processExport(
                    context = context,
                    decoderFactory = videoDecoderFactory,
                    params = params,
                    compositionSources = sources,
                    encodingBundle = encodingBundle,
                    drawer = drawer,
                    speedData = audioSpeedData,
                    timesData = videoTimesData,
                    durationsData = durationsData,
                    isNeedSaveMetadata = isNeedSaveMetadata,
                    progressListener = progressListener
                )
                // When stop() breaks the range loop, processExport returns normally, so the stop
                // is reported as ExportStoppedException here.
                checkIfStopRequested()
                logExecution("Total processing", processingStartTime)
            } finally {
                // The encoder is finished before the drawer, renderer, surface and the glCore it
                // was given are released; the release order is the reverse of creation.
                encodingBundle?.finish()

                drawer.release()
                renderer.release()
                offscreenSurface.release()
                glCore.release()

                val loggingInfo = StringBuilder("Done ")
                    .append("Video: ")
                    .append(params.resolution).append("(").append(params.size).append("); ")
                    .append(durationHelper.totalDuration)
                    .append(" ms; ")
                    .append(resultFilePath)

                logExecution(loggingInfo.toString(), startTime)

                Log.d(TAG, " ======= EXPORT FINISHED ======= ")
            }
        } finally {
            // signalAll must be called while the lock is held, so it comes before unlock. Waiters
            // in waitForFinish then see isExporting as false and return.
            isExporting = false
            stopIsRequested = false
            lockCondition.signalAll()
            lock.unlock()
        }
    }

    /**
     * Same as the full overload with encoderMediaFormat set to null, so the video format comes
     * from RecordingParams.prepareExportVideoFormat.
     */
    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        isNeedSaveMetadata: Boolean
    ) {
        execute(
            context = context,
            progressListener = progressListener,
            videoDecoderFactory = videoDecoderFactory,
            maskFactory = maskFactory,
            resultFilePath = resultFilePath,
            params = params,
            encoderMediaFormat = null,
            isNeedSaveMetadata = isNeedSaveMetadata
        )
    }

    /**
     * Does not wait for the export to end; call waitForFinish for that. The flag is set before the
     * current work is stopped, so the range loop does not start another work.
     */
    fun stop() {
        stopIsRequested = true
        exportWork?.stop()
        exportWork = null
    }

    /**
     * Returns at once if no thread holds the lock when it is called. Otherwise it takes the lock,
     * which is only possible between or after exports, and loops on the condition so that a wakeup
     * while isExporting is still true waits again.
     */
    fun waitForFinish() {
        if (lock.isLocked) {
            try {
                lock.lock()
                while (isExporting) {
                    lockCondition.await()
                }
            } finally {
                lock.unlock()
            }
        }
    }

    // =============================================================================================
    // Private
    // =============================================================================================

    /**
     * Method process export and call progressListener
     * @param encodingBundle bundle of listener, audio-encoder, surface etc. Use encodingBundle.finish() to release all objects
     */
    private fun processExport(
        context: Context,
        decoderFactory: VideoDecoderFactory,
        params: ExportParams,
        compositionSources: List<VideoRecordRange>,
        encodingBundle: EncodingBundle,
        drawer: GLEffectsDrawer,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durationsData: SparseLongArray,
        isNeedSaveMetadata: Boolean,
        progressListener: ExportProgressListener
    ) {
        // The output start of the current range in nanoseconds; it is advanced by each range's
        // speed-adjusted duration.
        var currTimeStamp = 0L
        // One decoder thread is shared by all video works of this export and is shut down in the
        // finally, even on failure.
        val decoderThreadExecutor = Executors.newSingleThreadExecutor()

        // Calculate full export duration
        var totalDurationMs = 0L
        // The progress denominator is the sum of the ranges' playback durations in milliseconds,
        // not the speed-adjusted durations kept in durationsData.
        for (range in compositionSources) {
            totalDurationMs += range.providePlaybackDurationMs()
        }

        try {
        for (v in compositionSources.indices) {
            // A stop ends the loop here rather than throwing; execute throws after this method
            // returns.
            if (stopIsRequested) {
                break
            }

            val videoRange = compositionSources[v]
            // The mime type picks the kind of work. isVideoFile throws ExportProcessException for
            // any type that is neither a video nor a picture.
            exportWork = if (isVideoFile(videoRange.mimeType)) {
                VideoExportWork(
                    context,
                    decoderFactory,
                    params,
                    v,
                    currTimeStamp,
                    drawer,
                    encodingBundle,
                    timesData.get(v),
                    speedData.get(v),
                    videoRange,
                    isNeedSaveMetadata,
                    decoderThreadExecutor
                )
            } else {
                // The picture is read through a read-only file descriptor and scaled to
                // params.size. Any exception while building the loader or the work is rethrown as
                // ExportProcessException naming params.fileName.
                try {
                    val textureLoader = FileTextureLoader(
                        context.contentResolver.openFileDescriptor(videoRange.sourceUri, "r"),
                        params.size
                    )
                    PictureExportWork(
                        params,
                        v,
                        currTimeStamp,
                        durationsData.get(v),
                        drawer,
                        encodingBundle,
                        timesData.get(v),
                        speedData.get(v),
                        textureLoader,
                        ScalerBalanced()
                    )
                } catch (e: Exception) {
                    throw ExportProcessException("Error make video from picture on ${params.fileName}")
                }
            }
            // Each callback value is added to the range's start in milliseconds and turned into a
            // percentage of the total; for example, a start of 2000 ms, a value of 500 and a total
            // of 5000 ms give 50.
            exportWork?.decode { currProcNs ->
                progressListener.onProgressChanged(
                    ((CoreTimeUtils.nano2milli(currTimeStamp) + currProcNs)
                            / totalDurationMs.toFloat() * 100).roundToInt()
                )
            }
            // Adds the range's output duration in nanoseconds taken from prepareTimesArray, so the
            // next range starts where this one ends on the speed-adjusted timeline.
            currTimeStamp += durationsData.get(v)
        }
        } finally {
            decoderThreadExecutor.shutdown()
        }
    }

    /**
     * Method create and init speed array and return export duration
     */
    private fun allocateSpeedTimeArrays(
        compositionSources: List<VideoRecordRange>,
        audioSpeedData: SparseArray<FloatArray>,
        videoTimesData: SparseArray<LongArray>
    ): Int {
        // Sizes both arrays to the playback duration truncated to whole milliseconds; for example,
        // a 3000 ms source gets 3000 speeds of 1.0f and 3000 zero times. The returned sum is the
        // total in milliseconds.
        var exportDuration = 0
        compositionSources.indices.forEach { idx ->
            val duration = compositionSources[idx].providePlaybackDurationMs().toInt()
            exportDuration += duration
            audioSpeedData.put(idx, FloatArray(duration).apply { fill(1.0f) })
            videoTimesData.put(idx, LongArray(duration) { 0 })
        }
        return exportDuration
    }

    /**
     * Method calculate time map for video track by speedMap (for audio track)
     * e.g. speedArray = [1.0, 2.0]
     *      durationArray = [1.0, 0.5] // durationArray.size == speedArray.size
     *
     *      timeMap = [0, 1.0 / 1.0, 1.0 / 1.0 + 0.5 / 2.0]   // in seconds!
     *                [0, 1.0,       1.25                  ]
     *      timeMap size == duration array size
     *      exportDuration = 1.75 + last_duration_in_speedArray / last_speed
     */

    private fun prepareTimesArray(
        compositionSources: List<VideoRecordRange>,
        audioSpeedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durationsData: SparseLongArray
    ) {
        // Works on each source separately, so every time map starts again at 0 for its own range.
        val sourcesSize = compositionSources.size
        for (p in 0 until sourcesSize) {
            val speedArray = audioSpeedData.get(p)
            val videoTimeMap = timesData.get(p)
            var time = 0L
            // Reads the first speed without checking, so a source whose playback duration
            // truncates to 0 ms would fail here with an index error.
            var prevSpeed = speedArray[0]

            // Entry i becomes the sum of the per-millisecond steps for milliseconds 0 to i-1, each
            // step computed with the speed of that millisecond. Entry 0 keeps the 0 it was
            // allocated with.
            for (i in 1 until videoTimeMap.size) {
                time += TimeUtils.milli2nanoWithSpeed(1, prevSpeed)
                videoTimeMap[i] = time
                prevSpeed = speedArray[i]
            }

            // Adding the step for the last millisecond gives the sum over every millisecond, which
            // is the range's output length in the same unit as the time map.
            val exportDuration =
                time + TimeUtils.milli2nanoWithSpeed(1, prevSpeed)
            // append is used because the keys arrive in increasing order 0, 1, 2 and so on.
            durationsData.append(p, exportDuration)
        }
    }

    /**
     * Method initialize needed overall settings using other settings as clear color etc
     * <li> Cull_Face - disable
     * <li> Depth_Test - disable
     * <li> Blend - disable
     * <li> glViewPort - width and height
     * <li> Call BnBGLUtils.setupBlend()
     */
    private fun initGLDefaults(outputSize: Size) {
        // Acts on the current context, so it must run after offscreenSurface.makeCurrent(). The
        // viewport covers the full output size even though the pbuffer is smaller.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glViewport(0, 0, outputSize.width, outputSize.height)
        // The clear color is fully transparent black.
        GLES20.glClearColor(0f, 0f, 0f, 0f)

        BnBGLUtils.setupBlend()
    }

    /**
     * Prepare speed array for efficient using in export workflow
     *
     * Speed effect controls all sources in timeline.
     * Composition consists of some sources = videos and effects on timeline
     * e.g.
     *
     * source1          = [video1, video2, video3]
     * speedEffects = [speedEffect1, speedEffect2]
     * durations    = [video1.duration = 3000 ms, video2.duration = 10000 ms, ...]
     * speedValues  = [1.0, 2.0]
     * speedTime    = [1000, 4000]  // speed value must be from 1000 to 4000 ms
     */
    private fun prepareSpeedArray(
        speedEffects: List<SpeedTimedEffect>,
        speedData: SparseArray<FloatArray>
    ) {
        // startWindow and endWindow are source indices, and startTime and endTime are millisecond
        // offsets inside those sources. Effects are applied in list order, so a later effect
        // overwrites an earlier one where they overlap. For example, with sources of 3000, 10000
        // and 4000 ms, an effect from window 0 at 2500 to window 2 at 1000 sets source 0 from 2500
        // to 2999, all of source 1 and source 2 from 0 to 999.
        for (effect in speedEffects) {
            val startWindow = effect.startWindow
            // Only the end window is clamped to the last source; startWindow must already be a
            // valid index.
            val endWindow = min(effect.endWindow, speedData.size() - 1)

            var startTime = effect.startTime
            val endTime = effect.endTime

            when (startWindow) {
                endWindow -> {
                    with(speedData[startWindow]) {
                        // For an effect inside one source, the end is clipped to the array size
                        // and is exclusive, so an effect from 100 to 300 sets indices 100 to 299.
                        for (timeMs in startTime until min(size, endTime)) {
                            this[timeMs] = effect.speedValue
                        }
                    }
                }
                else -> {
                    with(speedData[startWindow]) {
                        // Runs from startTime to the last millisecond of the first source
                        // inclusive; it sets nothing if startTime is past the end.
                        for (timeMs in startTime..lastIndex) {
                            this[timeMs] = effect.speedValue
                        }
                    }
                    with(speedData[endWindow]) {
                        for (timeMs in 0 until min(size, endTime)) {
                            this[timeMs] = effect.speedValue
                        }
                    }
                    // Every source strictly between the first and the last window is covered over
                    // its whole length.
                    for (idx in startWindow + 1 until endWindow) {
                        with(speedData[idx]) {
                            for (timeMs in indices) {
                                this[timeMs] = effect.speedValue
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Build collection of songs effects for audio-track
     */
    private fun getAudioSources(
        params: ExportParams,
        durationHelper: DurationHelper
    ): List<ExportAudioSource> {
        // The speed-adjusted end of the timeline, as returned by getSpeedPosition; every music
        // track is cut off at this point.
        val audioPlaybackDuration =
            params.effects.speedStack.getSpeedPosition(durationHelper.totalDuration.toLong())
        return params.musicEffects.map { musicEffect ->
            val audioTrackStartTime = params.effects.speedStack.getSpeedPosition(
                musicEffect.startOnTimelineMs
            )

            // Example: with a timeline end of 10000, a start of 8000 and a normal-speed length of
            // 5000, min(10000, 13000) - 8000 gives 2000.
            val audioTrackDuration = min(
                audioPlaybackDuration,
                audioTrackStartTime + musicEffect.normalSpeedEffectDurationMs
            ) - audioTrackStartTime

            // The clipped duration is passed both as the effect duration and as the normal-speed
            // duration.
            ExportAudioSource(
                musicEffect.uuid,
                musicEffect.playUri,
                musicEffect.startOnSourceMs,
                audioTrackDuration,
                audioTrackStartTime,
                audioTrackDuration,
                musicEffect.volume,
                musicEffect.fadeEffect
            )
        }
    }

    /**
     * Build collection of audio-effects for video-tracks
     * produces video-audio-source and additional audio for each video record range.
     * Sources that are not available in current video record range are skipped
     */
    private fun getVideoAudioSources(
        context: Context,
        params: ExportParams,
        sources: List<VideoRecordRange>,
        durationsData: SparseLongArray
    ): List<ExportAudioSource> {
        // currTimeOffset sums the ranges' playback milliseconds before speed changes, while
        // timeStamp sums their speed-adjusted output milliseconds taken from durationsData.
        var currTimeOffset: Long = 0
        var timeStamp: Long = 0
        val audioSources = mutableListOf<ExportAudioSource>()
        sources.forEachIndexed { idx, videoRange ->

            val alphaDuration = CoreTimeUtils.nano2milli(durationsData.get(idx))
            // Any exception here, for example from the extractor, turns into null through
            // getOrNull, and the range simply has no video audio.
            val videoSource = kotlin.runCatching {
                val mediaPositionExtractor = MediaPositionExtractor(
                    context,
                    videoRange.sourceUri,
                    false
                )

                // Starts at whichever is later, playFromMs or the file's first sample rounded up
                // to a whole millisecond; for example, a first sample at 23500 µs and playFromMs 0
                // give 24.
                val videoStartPositionMs = max(
                    videoRange.playFromMs,
                    ceil(
                        mediaPositionExtractor.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0
                    ).toLong()
                )
                val videoRangeDuration = videoRange.playToMs - videoStartPositionMs
                // The playable length is limited both by the end of the range and by the end of
                // the file's samples, in milliseconds.
                val sourceTrackPlayDuration = min(
                    videoRangeDuration,
                    mediaPositionExtractor.extractEndPositionMicroSec(Long.MAX_VALUE) / 1000 - videoStartPositionMs
                )
                // A late start inside the range is converted to a speed-adjusted timeline offset
                // and then added to timeStamp, the range's output start.
                val playbackTimelinePosition = params.effects.speedStack.getSpeedPosition(
                    videoStartPositionMs - videoRange.playFromMs,
                    currTimeOffset
                )
                mediaPositionExtractor.close()

                ExportAudioSource(
                    uuid = videoRange.mediaId,
                    sourceUri = videoRange.sourceUri,
                    startOnSourceMs = videoStartPositionMs,
                    effectDurationMs = alphaDuration,
                    startOnTimelineMs = timeStamp + playbackTimelinePosition, // speed correction
                    normalSpeedEffectDurationMs = sourceTrackPlayDuration,
                    volume = params.volumeVideo,
                    fadeEffect = FadeEffect.EMPTY
                )
            }.getOrNull()

            // additional audio
            val additionalAudio = kotlin.runCatching {
                // Extra audio is only read when the range has a URI other than Uri.EMPTY. Its
                // position and length are computed the same way as the video audio, and it gets a
                // fresh random UUID.
                if (videoRange.additionalAudioSourceUri != Uri.EMPTY) {
                    val mediaPositionExtractor = MediaPositionExtractor(
                        context,
                        videoRange.additionalAudioSourceUri,
                        false
                    )

                    val audioStartPositionMS =
                        max(
                            videoRange.playFromMs,
                            ceil(
                                mediaPositionExtractor.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0
                            ).toLong()
                        )
                    val videoRangeDuration = videoRange.playToMs - audioStartPositionMS
                    val sourceTrackPlayDuration = min(
                        videoRangeDuration,
                        mediaPositionExtractor.extractEndPositionMicroSec(Long.MAX_VALUE) / 1000 - audioStartPositionMS
                    )

                    val playbackTimelinePosition = params.effects.speedStack.getSpeedPosition(
                        audioStartPositionMS - videoRange.playFromMs,
                        currTimeOffset
                    )
                    mediaPositionExtractor.close()

                    ExportAudioSource(
                        uuid = ParcelUuid(UUID.randomUUID()),
                        sourceUri = videoRange.additionalAudioSourceUri,
                        startOnSourceMs = audioStartPositionMS,
                        effectDurationMs = alphaDuration,
                        startOnTimelineMs = timeStamp + playbackTimelinePosition, // speed correction
                        normalSpeedEffectDurationMs = sourceTrackPlayDuration,
                        volume = videoRange.additionalAudioSourceVolume,
                        fadeEffect = FadeEffect.EMPTY
                    )
                } else {
                    null
                }
            }.getOrNull()

            // Both offsets are advanced whether or not an audio source was produced, so the
            // positions of later ranges do not depend on failures in earlier ones.
            currTimeOffset += videoRange.providePlaybackDurationMs()
            timeStamp += alphaDuration

            // For each range, the video audio comes before its extra audio, and any null is
            // dropped.
            audioSources.addAll(listOfNotNull(videoSource, additionalAudio))
        }
        return audioSources
    }

    /**
     *  Return true if mimetype is equals to video/...
     */
    private fun isVideoFile(mimeType: String): Boolean {
        // The mime type is mapped through SupportedMediaResourceType; only VIDEO and PICTURE are
        // accepted.
        return when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.VIDEO -> {
                true
            }
            SupportedMediaResourceType.PICTURE -> {
                false
            }
            else -> {
                throw ExportProcessException("Unknown file mimetype $mimeType")
            }
        }
    }

    /**
     * timeEnd defaults to the clock reading taken when the call is made, and the elapsed time is
     * logged in milliseconds.
     */
    private fun logExecution(info: String, timeStart: Long, timeEnd: Long = SystemClock.elapsedRealtimeNanos()) {
        Log.d(TAG, info + ". Execution = " + CoreTimeUtils.formatNsToMs(timeEnd - timeStart) + " ms")
    }

    /**
     * Used between setup phases so that a stop skips the remaining setup; execute's finally blocks
     * still release everything that was already created.
     */
    private fun checkIfStopRequested() {
        if (stopIsRequested)
            throw ExportStoppedException()
    }

    companion object {
        const val TAG = "ExportTask"

        /**
         * Side length in pixels of the pbuffer that is used only to make the EGL context current.
         */
        private const val OFFSCREEN_SIZE = 64
    }
}
