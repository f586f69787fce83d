/*
 * Plays a list of video ranges by running several decoder workers at once. Only the worker at
 * currentDecoderIndex supplies frames to draw, while the others decode the ranges that come next.
 * Each decoder callback becomes a SendDecodedData message on the handler's looper.
 * handleGetDecodedData sorts each one by presentation time into skip, stop, seek-performed, error
 * or finish; frames that remain are timed on a monotonic clock, checked with the sync and posted
 * again as SendDrawFrame messages. handleDrawDecodedData turns Texture or Buffer data into RGB or
 * YUV frames for the listener and then gives the lock or buffer back. release waits for every
 * submitted worker to report Finish before it runs its callback.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.content.Context
import android.opengl.GLES30
import android.util.Log
import android.util.Size

import com.fenriro.sdk.core.ext.micro2milli
import com.fenriro.sdk.core.ext.milli2micro
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.sync.AVVideoPlayerSync
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaGLUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.properties.Delegates

/**
 * Multiple decoders work in parallel. Decoded frames are either skipped or scheduled for drawing
 * according to the sync.
 */
internal class AVPlayerVideo(
    private val context: Context,
    private val frameListener: PlayerVideoFrameListener,
    drawSize: Size,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val sync: AVVideoPlayerSync,
) {
    /**
     * Negative sentinels returned in place of a real timestamp. Both data handlers switch on them
     * and return early for any value below zero, so a frame with a negative source time is never
     * drawn.
     */
    companion object {
        private const val TAG = "AVPlayerVideo"

        /**
         * Format of presentation timestamp of case of the error.
         */
        private const val PRESENTATION_TIME_ERROR = -4L

        /**
         * Format of presentation timestamp in case of release.
         */
        private const val PRESENTATION_TIME_RELEASE = -3L

        /**
         * Presentation timestamp to tell stop signal to decoder
         */
        private const val PRESENTATION_TIME_STOP = -2L

        /**
         * Presentation timestamp to skip current raw decoded data
         */
        private const val PRESENTATION_TIME_SKIP = -1L

        /**
         * Format of presentation timestamp in case of SeekTo was done.
         */
        private const val PRESENTATION_TIME_SEEK_PERFORMED = -5L

        /**
         * Maximum amount of decoders which could work concurrently.
         */
        private const val MAX_CONCURRENT_DECODERS = 3
    }

    /**
     * Holds this player only weakly, so queued messages do not keep it alive. Decoder callbacks
     * are routed onto its looper in createDecoderCallback.
     */
    private val handler = PlayerHandler(WeakReference(this))
    /**
     * Source timestamp of the last scheduled frame. A value of -1 means the next accepted frame
     * re-anchors the clock; seeks, decoder switches and fallback recreation all reset it to -1.
     */
    private var previousPresentUs = -1L
    /**
     * Monotonic time when the frame at previousPresentUs is due. It moves forward by source deltas
     * divided by speed and by the length of a pause on resume.
     */
    private var previousMonoUs = 0L
    /**
     * Monotonic time when the pause began, or 0 while playing. The pause shift on resume is
     * applied only when previousMonoUs is non-zero.
     */
    private var pauseTimeMonoUs = MonotonicClock.currentMonoUs
    /**
     * Last frame handed to frameListener. release(worker) compares its textures with the ones
     * being freed, and drawSize changes are pushed into its params.
     */
    private var lastSentFrame: PlayerVideoFrameListener.Frame? = null
    /**
     * Lets one SendDrawFrame through while paused, so a seek shows its target frame. It is cleared
     * after each draw.
     */
    private var shouldForceDrawFrame = true
    /**
     * Workers in the order of the ranges, built by flatMap in recreateDecoders. A single range
     * gets two workers for the same range.
     */
    private val decoders = mutableListOf<VideoDecoderWorker>()
    /**
     * Workers still submitted to the scheduler when seekTo switched decoders. They are asked to
     * finish, and when the last one reports Finish, handleOtherDecoderData starts decoding again.
     */
    private var decodersToTerminateBeforeSeek = emptyList<VideoDecoderWorker>()

    /**
     * Index of the worker whose frames are drawn. Each assignment tells the scheduler the id of
     * the new current worker, if a worker exists at that index.
     */
    private var currentDecoderIndex: Int by Delegates.observable(0) { _, _, newDecoderIndex ->
        val worker = decoders.getOrNull(newDecoderIndex)
        if (worker != null) {
            workersScheduler.onCurrentDecoderChanged(worker.id)
        }
    }

    /**
     * Submitted workers that releaseDecoders asked to stop. Each call replaces this list, and a
     * pending release callback fires only once it is empty.
     */
    private var decodersToTerminate: List<VideoDecoderWorker> = emptyList()
    /**
     * Three GL texture names per worker, used for Buffer output. They are created on the first
     * Buffer frame and deleted in release(worker).
     */
    private val yuvTextures = mutableMapOf<VideoDecoderWorker, IntArray>()
    /**
     * Position and window of the last drawn frame. setVideoRanges restarts from them when the
     * current worker survives a range change.
     */
    private var currentPositionMs: Long = 0L
    private var currentWindow: Int = 0
    /**
     * Pending release callback. While it is non-null, shouldSetRanges rejects new ranges.
     */
    private var onReleasedCb: (() -> Unit)? = null
    /**
     * Target of the latest seek on the current worker, or -1. While it is set, frames from the
     * current worker are skipped until a SeekPerformed with the same position arrives.
     */
    private var seekPositionUs = -1L
    /**
     * Set by seekTo and cleared by the first drawable frame from the current worker. It relaxes
     * the end-of-range stop check and gates the restart after terminating workers.
     */
    private var isSeekInProgress = false

    /**
     * Also updates the params of the frame already handed out. Workers created later receive the
     * size in createDecoder.
     */
    var drawSize: Size = drawSize
        set(value) {
            field = value
            lastSentFrame?.params?.setDrawSize(value)
        }

    /**
     * When true, finishing the last range wraps to the first range instead of ending playback.
     */
    var repeat: Boolean = false

    /**
     * Divisor for source time gaps. At 2.0, a 40000 µs gap between frames becomes 20000 µs of
     * monotonic time.
     */
    var speed = 1.0f

    /**
     * Only a real change runs onPlayStateChanged, so setting the same value twice does not shift
     * the clock again.
     */
    var isPlaying = false
        set(value) {
            if (field == value) return
            field = value

            onPlayStateChanged(value)
        }

    /**
     * Ranges being played. release empties it, and shouldSetRanges compares against it to ignore
     * repeated calls.
     */
    private var videoRanges = emptyList<VideoRecordRange>()

    /**
     * Limits concurrent workers to MAX_CONCURRENT_DECODERS. Its submitted ids decide whether a
     * worker is disposed at once or is stopped and awaited.
     */
    private val workersScheduler = AVPlayerWorkerScheduler(MAX_CONCURRENT_DECODERS)

    var listener: Listener? = null

    /**
     * On resume, shifts previousMonoUs by the pause length so frame timing continues from where it
     * stopped. For example, a pause at 10000000 µs resumed at 12500000 µs adds 2500000 µs. It then
     * flushes the current worker's held messages and submits the workers again. On pause it only
     * records the time and marks the video IDLE.
     */
    private fun onPlayStateChanged(isPlaying: Boolean) {
        if (isPlaying) {
            val skipUs =
                if (pauseTimeMonoUs != 0L && previousMonoUs != 0L) {
                    MonotonicClock.currentMonoUs - pauseTimeMonoUs
                } else {
                    0L
                }
            pauseTimeMonoUs = 0L
            previousMonoUs += skipUs
            val worker = decoders.getOrNull(currentDecoderIndex)
            if (worker != null) handler.flushNotProcessedMessages(worker)

            sync.videoState = PlayerState.LOADING

            startDecoders()
        } else {
            pauseTimeMonoUs = MonotonicClock.currentMonoUs
            sync.videoState = PlayerState.IDLE
        }
    }

    /**
     * Matches new ranges to existing workers by mediaId, updating and reusing those workers and
     * creating workers only for new media; the rest are released. Returns true when the worker at
     * currentDecoderIndex differs from before or there was none, which tells setVideoRanges to
     * restart at the first range.
     */
    private fun recreateDecoders(ranges: List<VideoRecordRange>): Boolean {
        val currentDecoder = decoders.getOrNull(currentDecoderIndex)
        val decodersByMediaId = decoders.groupBy { it.videoRange.mediaId }
        val rangesWithDecoders = ranges
            .map { it to decodersByMediaId[it.mediaId].orEmpty() }
            .let { rangesWithDecoders ->
                if (rangesWithDecoders.size > 1) {
                    // With several ranges, a media id that already has two workers (left from the
                    // single-range case) gets an empty list, so one fresh worker is created for
                    // it.
                    rangesWithDecoders.map { (range, decoders) ->
                        // Avoid setting up two decoders for a single media id.
                        range to listOfNotNull(decoders.singleOrNull())
                    }
                } else {
                    // A lone range keeps all its existing workers, so a pair made earlier is
                    // reused as is.
                    rangesWithDecoders
                }
            }

        val decoders = rangesWithDecoders.flatMap { (range, decoders) ->
            if (decoders.isEmpty()) {
                listOf(createDecoder(range, fallback = false))
            } else {
                decoders.onEach { it.updateVideoRange(range) }
            }
        }
        // In case when only one range had been specified we set up two decoders.
        val decodersToRecreate = decoders.singleOrNull()
            ?.let { listOf(it, createDecoder(it.videoRange, fallback = false)) }
            ?: decoders
        // Removes any worker listed twice. If a single range already had two workers, the flatMap
        // yields both and no third worker is created.
        val reusedDecoders = decodersToRecreate.toSet()
        // Workers no longer matched to any range. Unsubmitted ones are disposed now; submitted
        // ones are stopped and tracked in decodersToTerminate.
        val decodersToTerminate = this.decoders - reusedDecoders
        this.decoders.clear()
        this.decoders += reusedDecoders
        releaseDecoders(decodersToTerminate)

        return !(currentDecoder != null && currentDecoder == this.decoders.getOrNull(currentDecoderIndex))
    }

    /**
     * Does nothing for identical ranges or while a release is pending. The start point is chosen
     * in order: a restartPosition whose window is valid; otherwise the first range's playFromMs if
     * the current worker changed; otherwise the last drawn window and position. For example, with
     * two ranges and restartPosition.window set to 2, the window is out of bounds and the next
     * rule applies.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>, restartPosition: TimeBundle?) {
        if (!shouldSetRanges(ranges)) return

        videoRanges = ranges
        val shouldResetPlayAndRewind = recreateDecoders(ranges)

        val videoRangesSize = videoRanges.size

        val (startWindow, startPositionMs) = when {
            restartPosition != null && restartPosition.window in 0 until videoRangesSize ->
                restartPosition.window to restartPosition.time.toLong()

            shouldResetPlayAndRewind ->
                0 to (videoRanges.firstOrNull()?.playFromMs ?: 0L)

            else -> currentWindow to currentPositionMs
        }

        // seekTo clamps the position into the range and marks LOADING; startDecoders then submits
        // the workers.
        seekTo(startWindow, startPositionMs)
        if (decoders.isNotEmpty()) startDecoders()
    }

    /**
     * Moves playback to positionMs within range index, clamped to that range's play window. Asking
     * for 9000 ms in a 2000 to 8000 ms range seeks to 8000000 µs. Does nothing for an invalid
     * index or when there are no workers.
     */
    fun seekTo(index: Int, positionMs: Long) {
        if (index !in videoRanges.indices) return
        if (decoders.isEmpty()) return

        val selectedRange = videoRanges[index]
        val currentPlayTimeInRange =
            positionMs.coerceIn(selectedRange.playFromMs, selectedRange.playToMs)

        isSeekInProgress = true

        // In case when only one range had been specified we set up two decoders,
        // so there is no need to switch a decoder immediately.
        val seekToAnotherClip = videoRanges.size == 1 && currentDecoderIndex in decoders.indices
        // Same worker: it seeks, its queued frames are dropped and the next frame is forced to
        // draw. The other workers rewind to their range starts.
        if (currentDecoderIndex == index || seekToAnotherClip) {
            val worker = decoders[currentDecoderIndex]
            seekPositionUs = currentPlayTimeInRange.milli2micro()
            worker.seekTo(seekPositionUs)
            clearMessages(worker)
            previousPresentUs = -1L
            shouldForceDrawFrame = true

            (decoders - worker).forEach {
                it.seekTo(it.videoRange.playFromMs.milli2micro())
                clearMessages(it)
            }

            // Ensures the seeking worker is submitted to the scheduler.
            workersScheduler.scheduleIfNeeded(worker.id, worker)
        } else {
            // Switching workers: the assignment notifies the scheduler, and the new current worker
            // seeks to the target.
            currentDecoderIndex = index
            val worker = decoders[currentDecoderIndex]
            seekPositionUs = currentPlayTimeInRange.milli2micro()
            worker.seekTo(seekPositionUs)
            clearMessages(worker)
            previousPresentUs = -1L
            shouldForceDrawFrame = true

            // Workers still submitted are stopped rather than rewound. When each one reports
            // Finish, handleOtherDecoderData replaces it and, after the last one, starts decoding
            // again. Idle workers are simply rewound to their range starts.
            val submittedIds = workersScheduler.getSubmittedIds()
            val (decodersToTerminateBeforeSeek, idleDecoders) = (decoders - worker).partition {
                submittedIds.contains(it.id)
            }

            idleDecoders.forEach {
                it.seekTo(it.videoRange.playFromMs.milli2micro())
            }
            this.decodersToTerminateBeforeSeek = decodersToTerminateBeforeSeek
            decodersToTerminateBeforeSeek.forEach(::finish)
        }

        sync.videoState = PlayerState.LOADING
    }

    /**
     * Drops the worker's pending and not-processed messages. Each one's texture lock or buffer
     * goes back, and each Finish or Error is reported to the scheduler.
     */
    private fun clearMessages(worker: VideoDecoderWorker) {
        handler.clearPendingMessages(worker)
            .plus(handler.clearNotProcessedMessages(worker))
            .forEach {
                releasePreviousDecodedData(it.data, worker)
            }
    }

    /**
     * Control data maps straight to its sentinel. Only Texture and Buffer data carry real
     * timestamps, and adjustDrawTimestampUs checks those against the range.
     */
    private fun getPresentationTimestampUs(decodedData: DecodedData, thread: VideoDecoderWorker): Long {
        val timestampUs = when (decodedData) {
            is DecodedData.Texture -> decodedData.presentationTimeUs
            is DecodedData.Buffer -> decodedData.presentationTimeUs
            is DecodedData.SeekPerformed -> return PRESENTATION_TIME_SEEK_PERFORMED
            is DecodedData.Error -> return PRESENTATION_TIME_ERROR
            is DecodedData.Finish -> return PRESENTATION_TIME_RELEASE
        }

        return adjustDrawTimestampUs(thread, timestampUs)
    }

    /**
     * @return timeOnSourceUs if the frame should be drawn, otherwise PRESENTATION_TIME_SKIP or PRESENTATION_TIME_STOP.
     */
    private fun adjustDrawTimestampUs(worker: VideoDecoderWorker, timeOnSourceUs: Long): Long {
        // The usable range is the overlap of the requested play window and the timestamps the
        // worker reports for it. For example, playFromMs 1000 with a first timestamp of 1033000 µs
        // gives a start of 1033000 µs.
        val startOfCurrentRangeUs = max(worker.videoRange.playFromMs.milli2micro(), worker.videoRangeTimestampsUs.first)
        val endOfCurrentRangeUs = min(worker.videoRange.playToMs.milli2micro(), worker.videoRangeTimestampsUs.last)

        // Frames earlier than the latest seek target are stale. The target is capped at the range
        // end so a seek beyond the end does not mark every frame stale.
        val frameOutOfRangeTime = min(worker.latestSeekPositionUs, endOfCurrentRangeUs)

        val isCurrentDecoder = decoders.getOrNull(currentDecoderIndex) == worker

        return when {
            // A worker being stopped, or the current worker still waiting for its SeekPerformed,
            // yields no frame.
            worker.isStopRequested || isCurrentDecoder && seekPositionUs != -1L -> PRESENTATION_TIME_SKIP
            // Compares at millisecond precision by converting the frame time to milliseconds and
            // back. A frame past the end stops the worker, unless the current worker is mid-seek
            // to the end itself.
            endOfCurrentRangeUs < timeOnSourceUs.micro2milli().milli2micro()
                    && !(isCurrentDecoder && isSeekInProgress && endOfCurrentRangeUs == frameOutOfRangeTime) -> {
                PRESENTATION_TIME_STOP
            }
            // The current worker skips frames that come before the seek target.
            isCurrentDecoder && frameOutOfRangeTime > timeOnSourceUs -> PRESENTATION_TIME_SKIP
            timeOnSourceUs < startOfCurrentRangeUs -> PRESENTATION_TIME_SKIP
            else -> timeOnSourceUs
        }
    }

    /**
     * Applies the range's rotation, the current draw size and the range's draw params to the
     * frame's params before it is sent.
     */
    private fun update(params: DecodeParams, videoRange: VideoRecordRange) {
        params.applyExternalRotate(videoRange.rotation.angle)
        params.setDrawSize(drawSize)
        params.setDrawParams(videoRange.drawParams)
    }

    /**
     * Texture output is passed on as an RGB frame that uses the decoder's own texture name.
     */
    private fun drawSurfaceTexture(worker: VideoDecoderWorker, decodedData: DecodedData.Texture): PlayerVideoFrameListener.Frame {
        update(decodedData.params, worker.videoRange)

        return PlayerVideoFrameListener.Frame.Rgb(decodedData.texName, decodedData.params)
    }

    private fun drawFrameData(worker: VideoDecoderWorker, decodedData: DecodedData.Buffer): PlayerVideoFrameListener.Frame {
        // Three plane textures per worker; their names stay zero until first use.
        val textures = yuvTextures.getOrPut(worker, { IntArray(3) })

        // True while all three names are still zero, meaning the textures do not exist yet. Only
        // then are they generated and given storage.
        val isTextureInitialized = textures.all { it == 0 }
        if (isTextureInitialized) {
            initializeTexturesData(textures, decodedData.params)
        }

        // Uploads this buffer's content into the planes on every frame.
        MediaGLUtils.updateTexturesData(decodedData.params, textures, decodedData.data)
        update(decodedData.params, worker.videoRange)

        // The buffer index goes back to the worker right after the listener call in
        // handleDrawDecodedData.
        return PlayerVideoFrameListener.Frame.Yuv(textures, decodedData.data, decodedData.params)
    }

    private fun initializeTexturesData(textures: IntArray, decodeParams: DecodeParams) {
        BnBGLUtils.makeYUVTextures(textures)
        MediaGLUtils.createTextureStorage(decodeParams, textures)
    }

    /**
     * Handles data from the drawn worker: control sentinels first, then timing. A real frame moves
     * previousPresentUs and previousMonoUs forward by the source gap scaled by speed; at 1.0,
     * frames at 1000000 and 1033333 µs are due 33333 µs apart. The sync may drop the frame or
     * shift its due time, and remaining frames are posted as SendDrawFrame for that time.
     */
    private fun handleCurrentDecoderData(thread: VideoDecoderWorker, data: DecodedData) {
        val presentationTimestampUs = getPresentationTimestampUs(data, thread)
        when (presentationTimestampUs) {
            PRESENTATION_TIME_SKIP -> releasePreviousDecodedData(data, thread)
            PRESENTATION_TIME_STOP -> {
                // Past the range end: the worker is stopped, and its later Finish moves playback
                // to the next worker.
                thread.requestStop()
                releasePreviousDecodedData(data, thread)
            }

            PRESENTATION_TIME_SEEK_PERFORMED -> {
                // Drops frames queued before the seek completed.
                clearMessages(thread)
                // Do reset only in case if seek has been performed.
                if ((data as DecodedData.SeekPerformed).seekPositionUs == seekPositionUs) {
                    seekPositionUs = -1L
                }
            }

            PRESENTATION_TIME_ERROR -> {
                // A texture-output worker that fails is replaced by a fallback with
                // useTextureOutput false, resuming at the last scheduled position. If a fallback
                // worker fails too, the error goes to the listener.
                release(thread)
                if (isFallback(thread)) {
                    listener?.onError(PlaybackError.Video.Source("", null))
                } else {
                    val newThread = createDecoder(thread.videoRange, fallback = true).apply {
                        val resetPositionUs = this@AVPlayerVideo.previousPresentUs.coerceAtLeast(0)
                        this@AVPlayerVideo.seekPositionUs = resetPositionUs
                        seekTo(resetPositionUs)
                    }
                    // Reset previous position.
                    previousPresentUs = -1L
                    this@AVPlayerVideo.shouldForceDrawFrame = true
                    workersScheduler.scheduleIfNeeded(newThread.id, newThread)
                    decoders[currentDecoderIndex] = newThread
                }
            }

            PRESENTATION_TIME_RELEASE -> {
                // On Finish, the worker is disposed and a fresh one with the same range and output
                // mode takes its slot before playback moves on.
                release(thread)
                val index = decoders.indexOf(thread)
                decoders[index] = createDecoder(thread.videoRange, fallback = isFallback(thread))
                startNextDecoder()
            }

        }

        // Sentinels stop here; only real frames continue to timing.
        if (presentationTimestampUs < 0) return

        // End of loading process.
        isSeekInProgress = false

        // It means play just started and thats must be the first frame
        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = presentationTimestampUs
        }
        // It means seek to past has been done and we can't have
        // this frame in queue anymore, so just skip it
        if (presentationTimestampUs < previousPresentUs) {
            releasePreviousDecodedData(data, thread)
            return
        }

        val timeIncrementUs = presentationTimestampUs - previousPresentUs
        previousPresentUs += timeIncrementUs
        previousMonoUs += (timeIncrementUs / speed).roundToLong()
        var drawMonoUs = previousMonoUs

        // A frame the sync considers too late is dropped and its data returned.
        if (sync.shouldSkipVideoFrame(drawMonoUs)) {
            sync.onVideoFrameSkipped()
            releasePreviousDecodedData(data, thread)
        } else {
            // The sync may move the due time. previousMonoUs follows it so later frames are spaced
            // from the adjusted time.
            drawMonoUs = sync.onVideoFrameProcessed(drawMonoUs)
            previousMonoUs = drawMonoUs

            val drawFrameMessage = PlayerMessage.SendDrawFrame(thread, data, presentationTimestampUs)
            // The due time is passed converted to milliseconds.
            handler.sendPlayerMessage(drawFrameMessage, drawMonoUs.micro2milli())
        }
    }

    /**
     * Decides whether a message is processed now. A Finish from the current worker waits while
     * draws are pending or playback is paused; on the last range without repeat, it ends playback
     * as FINISHED and is not processed. Draw messages pass only for the current worker, and only
     * while playing or when a draw is forced.
     */
    internal fun shouldProcessMessage(msg: PlayerMessage): Boolean =
        when (msg) {
            is PlayerMessage.SendDecodedData -> {
                val isCurrentDecoder = msg.worker == decoders.getOrNull(currentDecoderIndex)
                val isFinishCall = msg.data is DecodedData.Finish
                if (isCurrentDecoder && isFinishCall) {
                    when {
                        handler.hasPendingMessages(msg.worker) || !isPlaying -> false
                        !repeat && currentWindow == videoRanges.lastIndex -> {
                            isPlaying = false
                            sync.videoState = PlayerState.FINISHED
                            false
                        }

                        else -> true
                    }
                } else {
                    true
                }
            }

            is PlayerMessage.SendDrawFrame -> msg.worker == decoders.getOrNull(currentDecoderIndex) && (isPlaying || shouldForceDrawFrame)
        }

    /**
     * Runs when a scheduled draw fires. It records the position and window, lets the sync correct
     * the timing, builds the frame for the listener and returns the data to the worker.
     * currentWindow is looked up by mediaId, so it is the first range with that media.
     */
    private fun handleDrawDecodedData(thread: VideoDecoderWorker, data: DecodedData, presentationTimestampUs: Long) {
        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = presentationTimestampUs
        }
        currentPositionMs = presentationTimestampUs.micro2milli()
        currentWindow = videoRanges.indexOfFirst { it.mediaId == thread.videoRange.mediaId }
        sync.videoState = if (isPlaying) PlayerState.PLAYING else PlayerState.IDLE
        // Adds the sync's correction to previousMonoUs, so the following frames shift with it.
        previousMonoUs += sync.onVideoFrameDrawPending(currentWindow, currentPositionMs)

        frameListener.onBeginVideoFrameReceive()

        val frame = when (data) {
            is DecodedData.Texture -> drawSurfaceTexture(thread, data)
            is DecodedData.Buffer -> drawFrameData(thread, data)
            else -> error("Unsupported")
        }

        lastSentFrame = frame
        frameListener.onVideoFrameReceived(frame)

        // Data goes back only after the listener has received the frame.
        releasePreviousDecodedData(data, thread)

        sync.onVideoFrameDrawProcessed()
        handler.flushNotProcessedMessages(thread)
        shouldForceDrawFrame = false
        // This thing is for update clock if we have pause at the moment and 'shouldForceDrawFrame' equals 'true'
        if (pauseTimeMonoUs != 0L) pauseTimeMonoUs = MonotonicClock.currentMonoUs
    }

    /**
     * Handles workers other than the drawn one while they decode ahead. Their valid frames are
     * posted as draws due at previousMonoUs, and shouldProcessMessage lets those through only for
     * the current worker. Finish and Error dispose the worker, put a new one in its slot if it is
     * still listed, and remove it from the termination lists.
     */
    private fun handleOtherDecoderData(thread: VideoDecoderWorker, data: DecodedData) {
        val index = decoders.indexOf(thread)
        val presentationTimestampUs = getPresentationTimestampUs(data, thread)
        when (presentationTimestampUs) {
            PRESENTATION_TIME_SKIP -> releasePreviousDecodedData(data, thread)
            PRESENTATION_TIME_STOP -> {
                releasePreviousDecodedData(data, thread)
                thread.requestStop()
            }

            PRESENTATION_TIME_RELEASE -> {
                release(thread)
                if (index != -1) decoders[index] = createDecoder(thread.videoRange, fallback = isFallback(thread))
                decodersToTerminateBeforeSeek -= thread
                // After the last worker stopped by a switching seek finishes, decoding starts
                // again from the new current worker.
                if (isSeekInProgress && decodersToTerminateBeforeSeek.isEmpty()) {
                    startDecoders()
                    val worker = decoders.getOrNull(currentDecoderIndex)
                    if (worker != null) {
                        handler.flushNotProcessedMessages(worker)
                    }
                }
                decodersToTerminate -= thread
            }

            PRESENTATION_TIME_ERROR -> {
                release(thread)
                // A background worker that fails gets a fresh texture-output worker, not a
                // fallback.
                if (index != -1) decoders[index] = createDecoder(thread.videoRange, fallback = false)
                decodersToTerminate -= thread
            }
        }

        // Completes a pending release once every stopped worker has reported.
        if (onReleasedCb != null && decodersToTerminate.isEmpty()) {
            workersScheduler.release()
            onReleasedCb?.invoke()
            onReleasedCb = null
        }

        if (presentationTimestampUs < 0) return

        val drawFrameMessage = PlayerMessage.SendDrawFrame(thread, data, presentationTimestampUs)
        handler.sendPlayerMessage(drawFrameMessage, previousMonoUs.micro2milli())
    }

    /**
     * Moves to the next window and worker index, wrapping with repeat and clamping without it. For
     * example, with three ranges, currentWindow 2 and no repeat, nextWindow stays 2 and playback
     * ends as FINISHED. With repeat it becomes 0, and the sync is reset for a restart.
     */
    private fun startNextDecoder() {
        val nextWindow =
            if (repeat) (currentWindow + 1) % videoRanges.size
            else (currentWindow + 1).coerceAtMost(videoRanges.lastIndex)

        val currentDecoderIndex =
            if (repeat) (currentDecoderIndex + 1) % decoders.size
            else (currentDecoderIndex + 1).coerceAtMost(decoders.lastIndex)
        this.currentDecoderIndex = currentDecoderIndex
        // The new worker re-anchors the clock on its first frame.
        previousPresentUs = -1L

        if (currentWindow == nextWindow && !repeat) {
            isPlaying = false
            sync.videoState = PlayerState.FINISHED
        } else {
            if (nextWindow == 0) {
                sync.resetVideo()
                sync.onRestarted()
            }
            sync.videoState = PlayerState.LOADING

            startDecoders()
            val worker = decoders[currentDecoderIndex]
            handler.flushNotProcessedMessages(worker)
        }
    }

    /**
     * Submits the current worker and the next two in circular order, passing the current worker's
     * id with each. With only two workers, the modulo visits the current worker a second time.
     */
    private fun startDecoders() {
        if (decoders.isEmpty()) return

        for (offset in 0 until MAX_CONCURRENT_DECODERS) {
            val worker = decoders.getOrNull((currentDecoderIndex + offset) % decoders.size) ?: continue

            workersScheduler.scheduleIfNeeded(decoders[currentDecoderIndex].id, worker)
        }
    }

    /**
     * Dispatches a message: draws go to handleDrawDecodedData and decoded data is routed by
     * worker.
     */
    internal fun handlePlayerMessage(msg: PlayerMessage) {
        when (msg) {
            is PlayerMessage.SendDrawFrame -> handleDrawDecodedData(msg.worker, msg.data, msg.initialPresentationTimeUs)

            is PlayerMessage.SendDecodedData -> {
                handleGetDecodedData(msg.worker, msg.data)
            }
        }
    }

    /**
     * Clears the ranges and stops every worker. The callback runs at once if no worker was
     * submitted; otherwise handleOtherDecoderData runs it after all of them finish. While it is
     * pending, shouldSetRanges rejects new ranges.
     */
    fun release(onReleased: () -> Unit = { }) {
        videoRanges = emptyList()
        onReleasedCb = onReleased
        val decoders = decoders.toList()
        this.decoders.clear()
        releaseDecoders(decoders)
        if (decodersToTerminate.isEmpty()) {
            workersScheduler.release()
            onReleasedCb?.invoke()
            onReleasedCb = null
        }
    }

    /**
     * Unsubmitted workers are disposed now. Submitted ones are asked to stop and tracked until
     * they report Finish or Error.
     */
    private fun releaseDecoders(decoders: Iterable<VideoDecoderWorker>) {
        val submittedIds = workersScheduler.getSubmittedIds()
        val (asynchronouslySubmittedDecoders, unsubmittedDecoders) = decoders.partition { it.id in submittedIds }
        unsubmittedDecoders.forEach(::release)
        decodersToTerminate = asynchronouslySubmittedDecoders
        decodersToTerminate.forEach(::finish)
    }

    /**
     * Requests a stop and drains the worker's queued messages. Frame data is returned, while
     * Finish or Error messages are handled at once so that slot replacement and bookkeeping still
     * happen.
     */
    private fun finish(worker: VideoDecoderWorker) {
        worker.requestStop()
        handler.clearPendingMessages(worker)
            .plus(handler.clearNotProcessedMessages(worker))
            .forEach { msg ->
                val data = msg.data
                if (data is DecodedData.Texture) {
                    data.lock.unlock()
                } else if (data is DecodedData.Buffer) {
                    data.dataIndex.let(worker::releaseBuffer)
                } else if (data is DecodedData.Finish || data is DecodedData.Error) {
                    handlePlayerMessage(msg)
                } else {
                    Log.w(TAG, "Unhandled state - $data")
                }
            }
    }

    /**
     * Disposes the worker and frees its textures, surface and surface texture.
     */
    private fun release(worker: VideoDecoderWorker) = worker.dispose()
        .also {
            // Clears the worker's messages and tells the scheduler it is done. If the listener's
            // last frame uses textures that are about to be freed, the listener receives null
            // first.
            handler.clearPendingMessages(worker)
            handler.clearNotProcessedMessages(worker)
            workersScheduler.onWorkerFinished(worker)
            val hasTextures = when (val lastFrame = lastSentFrame) {
                is PlayerVideoFrameListener.Frame.Yuv ->
                    yuvTextures[worker].contentEquals(lastFrame.textures)

                is PlayerVideoFrameListener.Frame.Rgb -> it?.texture == lastFrame.tex

                else -> false
            }
            if (hasTextures) {
                frameListener.onVideoFrameReceived(null)
            }
            yuvTextures[worker]?.let(::clearTexturesData)
            yuvTextures.remove(worker)
            it?.surface?.release()
            it?.surfaceTexture?.release()
            it?.texture?.also { texture -> BnBGLUtils.deleteTextures(texture) }
        }

    private fun clearTexturesData(textures: IntArray) {
        GLES30.glDeleteTextures(textures.size, textures, 0)
        BnBGLUtils.checkGlErrorNoException("Clear YUV Textures")
    }

    /**
     * Returns data to its source: texture locks are unlocked, buffer indexes go back to the
     * worker, and Finish or Error is reported to the scheduler. SeekPerformed only logs.
     */
    private fun releasePreviousDecodedData(decodedData: DecodedData?, thread: VideoDecoderWorker) {
        when (decodedData) {
            is DecodedData.Texture -> decodedData.lock.unlock()
            is DecodedData.Buffer -> thread.releaseBuffer(decodedData.dataIndex)
            is DecodedData.Error,
            is DecodedData.Finish -> workersScheduler.onWorkerFinished(thread)
            else -> Log.w(TAG, "Unhandled state - $decodedData")
        }
    }

    private fun handleGetDecodedData(thread: VideoDecoderWorker, data: DecodedData) {
        // Routes by slot. A worker no longer listed has index -1 and is handled as a background
        // worker.
        if (decoders.indexOf(thread) == currentDecoderIndex) {
            handleCurrentDecoderData(thread, data)
        } else {
            handleOtherDecoderData(thread, data)
        }
    }

    private fun createDecoder(videoRange: VideoRecordRange, fallback: Boolean) =
        VideoDecoderWorker(
            context,
            videoDecoderFactory,
            ::createSurfaceLock,
            drawSize,
            videoRange,
            createDecoderCallback(fallback),
            handler,
        )

    /**
     * A fallback worker is one whose callback turns texture output off.
     */
    private fun isFallback(thread: VideoDecoderWorker) = !thread.callback.useTextureOutput()

    private fun createDecoderCallback(fallback: Boolean) = object : VideoDecoderWorker.Callback {

        override fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData) {
            val message = PlayerMessage.SendDecodedData(worker, data)

            // Already on the handler's thread, the message is processed directly instead of being
            // posted.
            if (Thread.currentThread() == handler.looper.thread) {
                handler.process(this@AVPlayerVideo, message)
            } else {
                handler.sendPlayerMessage(message)
            }
        }

        override fun useTextureOutput() = !fallback
    }

    private fun createSurfaceLock() = AVPlayerSurfaceLock()

    /**
     * True only for ranges that differ from the current ones while no release is pending.
     */
    fun shouldSetRanges(ranges: List<VideoRecordRange>) =
        videoRanges != ranges && onReleasedCb == null

    /**
     * Receives errors that also occur in the fallback worker.
     */
    interface Listener {
        fun onError(error: PlaybackError)
    }
}
