/*
 * Plays mixed audio from several sources on a dedicated thread that takes PlayerEvent objects from
 * a blocking queue one by one. The public methods only enqueue events, often after discarding
 * queued events that the new one supersedes. Decoding runs on a fixed thread pool through
 * SingleWorkerTask runnables. Each decoded frame reaches processNewFrame through the callback
 * given to its AudioDecodeWorker, is trimmed to its source range, optionally passes through a
 * TrackAudioFormatter, and returns to the queue as OnFrameReceived for the mixer. Prepare, speed
 * changes and seeks first stop all tasks with finishCurrentWork, then rebuild state, and
 * handleSeekTo resubmits the tasks.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.DefaultMediaBufferProvider
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.utils.PrioritizedThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.TrackAudioFormatter
import com.fenriro.sdk.ve.media.getFormatters
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

/**
 * Internal implementation of the main audio player.
 * It has an event [queue] and is running on its own thread.
 * Events are accumulated in the queue and processed one-by-one.
 *
 *
 * After the audio is prepared and the work starts, [source to decoder] pairs are cached,
 * they are reused while the source uri of the decoder stays the same
 * @see handlePrepare where decoders are created.
 *
 *
 * Samples of a decoded frame that lie before the play start of the source are skipped,
 * samples that lie after the end of the source are cut off.
 */

internal class PlayerInternal(
    private val context: Context,
    private val callback: PlayerCallback
): Thread("AVPlayerMusicThread") {
    companion object {
        /**
         * Sets both the pool size and the maximum number of chunks createWorkTasks splits the
         * workers into.
         */
        private const val THREADS_COUNT = 2
        private const val WORKER_THREAD_NAME = "PlayerInternalWorker_thread_"
    }

    /**
     * Replaced on every recalculateAudioParams and null until the first Prepare, so frame and
     * flush events before that are ignored.
     */
    private var mixer: AudioSourcesMixer? = null
    /**
     * The capacity is effectively unbounded, so put does not block producers on a full queue.
     */
    private val queue = LinkedBlockingQueue<PlayerEvent>(Int.MAX_VALUE)
    private val mixerBufferProvider = DefaultMediaBufferProvider(15)

    private val outputFormat = AudioDecoder.Format.DEFAULT
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)
    /**
     * Bytes per second of decoded output (rate × channels × bytes per sample). For example, 44100
     * Hz stereo with 2-byte samples gives 176400. Multiplying seconds by it gives a byte offset,
     * and dividing a byte count by it gives a duration.
     */
    private val timeToPosMultiplier = Rational(outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize)

    // cached
    private var audios: List<AVPlayerMusic.AudioSource> = listOf()
    /**
     * Keyed by source uuid. handleSeekTo writes it on the player thread and processNewFrame on the
     * decoding side, and getValue throws for a uuid without params.
     */
    private val audioParams: ConcurrentMap<ParcelUuid, SingleAudioParams> = ConcurrentHashMap()

    /**
     * Ids are used only to name the pool threads that run tasks.
     */
    private val workerIdGenerator = AtomicInteger(0)

    // cached
    private var allWorkers: List<AudioDecodeWorker> = emptyList()
    private val workerThreads: ExecutorService = Executors.newFixedThreadPool(THREADS_COUNT, PrioritizedThreadFactory(Thread.MAX_PRIORITY))

    // cached, chunked allWorkers with formatters
    private var currentWorkTasks: List<SingleWorkerTask> = emptyList()
    private var currentWorkFutures: List<Future<*>> = emptyList()

    /**
     * Normal (non-speed) timeline position of the last applied seek, used as the fallback in
     * getLastPlayedPositionSec.
     */
    private var lastSeekPosition = Rational()
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    /**
     * Only sources that getFormatters returns have an entry; frames of the other sources go to the
     * queue unformatted.
     */
    private var audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap()

    fun prepare(audios: List<AVPlayerMusic.AudioSource>) {
        // Pending frames, earlier prepares and flushes are dropped because the new Prepare
        // rebuilds everything; pending seeks stay queued.
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Prepare::class, PlayerEvent.Flush::class)
        queue.put(PlayerEvent.Prepare(audios))
    }

    /**
     * The caller's latch is counted down by the player thread once work has stopped and old
     * samples are cleared, or earlier if a later seek drops this event from the queue.
     */
    fun seekTo(latch: CountDownLatch) {
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        callback.cancelNextTimestampRetrieving()
        queue.put(PlayerEvent.SeekTo(latch))
    }

    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) {
        // With no types given, only queued frames are discarded.
        clearPreviousEvents()
        queue.put(PlayerEvent.SetSpeedEffects(value))
    }

    fun flush() {
        // Takes effect only if the mixer is waiting for a buffer when the event is handled.
        queue.put(PlayerEvent.Flush)
    }

    fun release() {
        // Everything except speed changes is dropped; dropped seeks still release their latches.
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.Prepare::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        queue.put(PlayerEvent.Release)
    }

    override fun run() {
        // The loop ends only after handling Release.
        while (true) {
            when (val event = queue.take()) {
                is PlayerEvent.OnFrameReceived -> {
                    handleNewFrame(event.frame)
                }
                is PlayerEvent.Flush -> {
                    mixer?.takeIf { it.isWaitingForBuffer }?.flush()
                }
                is PlayerEvent.SeekTo -> {
                    // Tasks stop before queued frames are cleared so no new frames are queued
                    // after the clearing; the latch is released only after the callback has
                    // cleared its frames as well.
                    finishCurrentWork()
                    clearPreviousEvents()
                    flushPreviousSamples()
                    mixer?.releaseSamples()
                    event.latch.countDown()

                    val nextTimestamp = callback.provideNextTimestamp()
                    // A negative numerator means there is no position to seek to, and then no
                    // tasks are resubmitted.
                    if (nextTimestamp.num >= 0) {
                        handleSeekTo(nextTimestamp)
                    }
                }
                is PlayerEvent.Prepare -> {
                    handlePrepare(event.audios)
                }
                is PlayerEvent.SetSpeedEffects -> {
                    handleSpeedEffects(event.effects)
                }
                is PlayerEvent.Release -> {
                    releaseInternal()
                    break
                }
            }
        }
    }

    private fun handleNewFrame(params: AudioFrameParams) {
        mixer?.addSamples(params.uuid, params.data)
    }

    /**
     * Takes a normal-timeline position, maps it through the speed effects and moves every worker
     * to its matching source offset. Example without speed: timelineStartSec 2, sourceStartSec 5
     * and a seek to 3.5 give an offset of 5 + 1.5 = 6.5. A seek before timelineStartSec restarts
     * at sourceStartSec, and a seek past timelineEndSec finishes the worker.
     */
    private fun handleSeekTo(timestampSec: Rational) {
        lastSeekPosition = timestampSec
        val timestampToSet = speedEffects.getSpeedPosition(timestampSec)
        mixer?.resetPositionTo(timestampToSet)
        allWorkers.forEach { worker ->
            val params = audioParams.getValue(worker.uuid)
            val newSourceOffset = if (timestampToSet >= params.timelineStartSec) {
                if (timestampToSet > params.timelineEndSec) {
                    null
                } else {
                    val offset = if (params.isSpeedAffected) {
                        // use normal seek position
                        lastSeekPosition - params.timelineNormalStartSec
                    } else {
                        timestampToSet - params.timelineStartSec
                    }
                    offset + params.sourceStartSec
                }
            } else {
                params.sourceStartSec
            }
            if (newSourceOffset != null) {
                // processNewFrame drops samples before the new playStartSec, trimming the
                // decoder's coarse seek to the exact position.
                audioParams[worker.uuid] = params.copy(playStartSec = newSourceOffset)
                worker.seekTo(newSourceOffset)
            } else {
                worker.markAsFinished()
            }
            audioFormatters[worker.uuid]?.let { formatter ->
                val newPositionInFormatter = if (timestampToSet >= params.timelineStartSec
                        && timestampToSet <= params.timelineEndSec) {
                    timestampToSet - params.timelineStartSec
                } else null
                formatter.reset(newPositionInFormatter)
            }
        }

        // Every seek, prepare and speed change restarts decoding here with the current task
        // objects.
        currentWorkFutures = currentWorkTasks.map { workerThreads.submit(it) }
        mixer?.flush()
    }

    private fun handleSpeedEffects(effects: Iterable<SpeedTimedEffect>) {
        // The position is taken before work stops; being on the normal timeline, it stays valid
        // after the effects change.
        val lastSeekPosition = getLastPlayedPositionSec()
        finishCurrentWork()
        mixer?.releaseSamples()
        flushPreviousSamples()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)

        // The old formatters are released before recalculateAudioParams replaces them.
        audioFormatters.forEach { it.value.release() }

        speedEffects = effects.toList()
        recalculateAudioParams()
        // Tasks are rebuilt because they hold references to the replaced formatters.
        createWorkTasks()
        handleSeekTo(lastSeekPosition)
    }

    private fun handlePrepare(audios: List<AVPlayerMusic.AudioSource>) {
        // END_SOURCE takes part in the params and mixer sources, but workers are built from the
        // audios argument, so it gets no decoder.
        this.audios = audios + AVPlayerMusic.AudioSource.END_SOURCE
        val seekPosition = getLastPlayedPositionSec()

        finishCurrentWork()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)
        mixer?.releaseSamples()
        flushPreviousSamples()

        audioFormatters.forEach { it.value.release() }

        recalculateAudioParams()

        val audiosMap = this.audios.associateBy { it.uuid }

        // A worker is kept only while the new source with its uuid still has the same playUri; the
        // others are stopped and released.
        val (goodWorkers, badWorkers) = allWorkers.partition { worker ->
            val source = audiosMap[worker.uuid]
            worker.sourceUri == source?.playUri
        }

        badWorkers.forEach {
            it.requestStop()
            it.release()
        }

        // Ordering by timeline start fixes how createWorkTasks spreads the workers over the
        // chunks.
        allWorkers = audios
            .sortedBy { it.startOnTimelineMs }
            .map { source ->
                goodWorkers.find {
                    it.uuid == source.uuid
                } ?: createDecoder(source)
            }

        createWorkTasks()

        handleSeekTo(seekPosition)
    }

    /**
     * Each worker reports its decoded frames to processNewFrame.
     */
    private fun createDecoder(source: AVPlayerMusic.AudioSource) =
        AudioDecodeWorker(
            context,
            source.uuid,
            source.playUri,
            outputFormat,
            AudioDecodeWorkDecodersProvider.DEFAULT,
            ::processNewFrame
        )

    private fun releaseInternal() {
        // Workers are asked to stop before waiting for the tasks, and the pool is shut down
        // without awaiting termination.
        allWorkers.forEach {
            it.requestStop()
        }
        finishCurrentWork()
        workerThreads.shutdown()
        mixer?.releaseSamples()
        callback.onReleased()
        audioFormatters.forEach { it.value.release() }
        allWorkers.forEach {
            it.release()
        }
    }

    /**
     * Splits all workers into at most [THREADS_COUNT] chunks, pairs every worker
     * with its formatter and creates a task for each chunk.
     */
    private fun createWorkTasks() {
        // Example with 5 workers: 2 chunks, chunkSize 2 and one extra. Chunk 0 gets workers 0, 2
        // and 4, and chunk 1 gets workers 1 and 3. With no workers the task list is empty.
        val partitionSize = THREADS_COUNT.coerceAtMost(allWorkers.size)
        currentWorkTasks =
            if (partitionSize > 0) {
                val chunkSize = allWorkers.size / partitionSize
                val additionalFirstChunks = allWorkers.size % partitionSize
                List(partitionSize) { index ->
                    val currentChunkSize = (additionalFirstChunks >= index + 1).intValue() + chunkSize
                    val chunk = List(currentChunkSize) { j ->
                        val worker = allWorkers[j * partitionSize + index]
                        worker to audioFormatters[worker.uuid]
                    }
                    SingleWorkerTask(
                        id = workerIdGenerator.incrementAndGet(),
                        chunk = chunk
                    )
                }
            } else emptyList()
    }

    /**
     * cancel wakes waiting tasks, and get blocks until every submitted run has returned,
     * rethrowing a task's failure. Futures that are already done return at once, so repeated calls
     * are harmless.
     */
    private fun finishCurrentWork() {
        currentWorkTasks.forEach {
            it.cancel()
        }
        currentWorkFutures.forEach {
            it.get()
        }
        // The flag is cleared so the same task objects can be submitted again in handleSeekTo.
        currentWorkTasks.map { it.reset() }
    }

    /**
     * Trims a decoded frame to [playStartSec, sourceEndSec] and rebases its timestamp to be
     * relative to sourceStartSec. It then hands the frame to the source's formatter, or enqueues
     * it for the mixer when the source has none.
     */
    private fun processNewFrame(params: AudioFrameParams) {
        val uuid = params.uuid
        val frameStartSec = params.data.timestampSec
        val sourceParams = audioParams.getValue(uuid)
        val sourceStartSec = sourceParams.sourceStartSec
        val playStartSec = sourceParams.playStartSec
        val sourceEndSec = sourceParams.sourceEndSec

        val originalBuffer = params.data.buffer
        // The frame length is derived from its byte count: limit ÷ bytes per second.
        val frameDurationSec = Rational(
            params.data.buffer.limit().toLong(),
            timeToPosMultiplier.num
        )
        val formatterOrNull = audioFormatters[uuid]

        if (frameStartSec < playStartSec) {
            val durationToSkip = playStartSec - frameStartSec
            val posToSkip = (durationToSkip * timeToPosMultiplier).toInt()
            // Rounds down to whole sample frames across all channels. With 2-byte samples in
            // stereo, 1003 bytes become 1000.
            val alignedPosToSkip = posToSkip - (posToSkip % (sampleSize * outputFormat.channelCount))
            // The whole frame lies before the play start, so it is released and dropped.
            if (alignedPosToSkip >= originalBuffer.limit()) {
                params.data.release()
                return
            }
            // Equals frameStartSec plus the duration of the bytes actually skipped, which can be
            // slightly before playStartSec after rounding.
            val newFrameStartSec = playStartSec - durationToSkip + Rational(
                alignedPosToSkip.toLong(),
                timeToPosMultiplier.num
            )

            val speedAwareStartSec =
                if (sourceStartSec > newFrameStartSec) {
                    audioParams[uuid] = sourceParams.copy(sourceStartSec = newFrameStartSec)
                    Rational()
                } else {
                    newFrameStartSec - sourceStartSec
                }

            originalBuffer.position(alignedPosToSkip)
            // slice shares the decoded bytes starting at the aligned offset without copying them.
            val bufferCopy = originalBuffer.slice()

            val holder = params.data.createCopy(speedAwareStartSec, bufferCopy)
            if (formatterOrNull != null) {
                formatterOrNull.addSamples(holder)
                flushSamples(formatterOrNull, uuid)
                return
            }
            queue.put(
                PlayerEvent.OnFrameReceived(
                    AudioFrameParams(uuid, holder)
                )
            )
        } else if ((frameStartSec + frameDurationSec) >= sourceEndSec) {
            val durationToSkip = (frameStartSec + frameDurationSec) - sourceEndSec
            val posToSkip = (durationToSkip * timeToPosMultiplier).toInt()
            val alignedPosToSkip = posToSkip - (posToSkip % (sampleSize * outputFormat.channelCount))

            // the end of the source is reached, so its worker stops decoding
            val worker = allWorkers.first { it.uuid == uuid }
            worker.markAsFinished()

            if (alignedPosToSkip >= originalBuffer.limit()) {
                params.data.release()
                return
            }

            // Only the limit is reduced, so the kept bytes remain at the start of the buffer.
            originalBuffer.limit(originalBuffer.limit() - alignedPosToSkip)
            val newHolder = params.data.createCopy(frameStartSec - sourceStartSec, originalBuffer)
            if (formatterOrNull != null) {
                formatterOrNull.addSamples(newHolder)
                flushSamples(formatterOrNull, uuid)
            } else {
                queue.put(
                    PlayerEvent.OnFrameReceived(
                        AudioFrameParams(uuid, newHolder)
                    )
                )
            }
            // Duration of the kept bytes; the end marker is stamped right after them.
            val duration = Rational(originalBuffer.limit().toLong(), timeToPosMultiplier.num)
            // empty frame that marks the end of the audio
            val endOfAudioHolder = SimpleAudioSamplesHolder(
                newHolder.timestampSec + duration,
                ByteBuffer.allocate(0)
            )
            if (formatterOrNull == null) {
                queue.put(
                    PlayerEvent.OnFrameReceived(
                        AudioFrameParams(
                            uuid,
                            endOfAudioHolder
                        )
                    )
                )
                return
            }
            formatterOrNull.addSamples(endOfAudioHolder)
            flushSamples(formatterOrNull, uuid)
        } else {
            // The frame lies fully inside the source range and is passed on unchanged apart from
            // its timestamp.
            val holder = params.data.createCopy(frameStartSec - sourceStartSec, originalBuffer)
            if (formatterOrNull != null) {
                formatterOrNull.addSamples(holder)
                flushSamples(formatterOrNull, uuid)
                return
            }
            queue.put(
                PlayerEvent.OnFrameReceived(
                    AudioFrameParams(uuid, holder)
                )
            )
        }
    }

    /**
     * Puts the samples of the given audio formatter to the event queue
     * if the formatter's queue has available buffers.
     */
    private fun flushSamples(formatter: TrackAudioFormatter, uuid: ParcelUuid) {
        // Formatted samples are pulled only while the formatter's queue still has free buffers.
        if (formatter.queue.availableBuffers > 0) {
            formatter.flush().forEach {
                queue.put(
                    PlayerEvent.OnFrameReceived(
                        AudioFrameParams(uuid, it)
                    )
                )
            }
        }
    }

    private fun flushPreviousSamples() {
        // Blocks the player thread until the callback counts down the latch after clearing the
        // frames it holds.
        with(CountDownLatch(1)) {
            callback.onPreviousFramesCleared(this)
            await()
        }
    }

    /**
     * Drains the queue and puts unmatched events back in their original order. Matched frames free
     * their buffers, and matched seeks release their latches so waiting callers are not left
     * blocked.
     */
    private fun clearPreviousEvents(vararg types: KClass<out PlayerEvent> = arrayOf(PlayerEvent.OnFrameReceived::class)) {
        val copy = mutableListOf<PlayerEvent>()
        queue.drainTo(copy)
        copy.forEach { event ->
            if (types.contains(event::class)) {
                when (event) {
                    is PlayerEvent.OnFrameReceived -> {
                        event.frame.data.release()
                    }
                    is PlayerEvent.SeekTo -> {
                        event.latch.countDown()
                    }
                    else -> Unit
                }
            } else {
                queue.put(event)
            }
        }
    }

    private fun getLastPlayedPositionSec(): Rational {
        // A numerator of -1 means the callback has no position. Its timestamp is on the speed
        // timeline and is mapped back to the normal timeline, falling back to lastSeekPosition and
        // then zero.
        val lastPlayedTs = callback.provideLastPlayedTimestamp()?.takeIf { it.num != -1L }
        val rawSeekPos = lastPlayedTs?.let { speedEffects.getNormalPosition(it) }
            ?: lastSeekPosition.takeIf { it.num != -1L }
            ?: Rational()
        return rawSeekPos
    }

    /**
     * Times are converted from milliseconds with Rational(ms, 1000). For speed-affected sources
     * both the timeline start and the length go through the speed effects; other sources map only
     * the start and keep effectDurationMs as their length. The source range always stays in normal
     * time.
     */
    private fun recalculateAudioParams() {
        audioParams.clear()
        val (audiosWithSpeedEffects, audiosWithoutSpeedEffects) = audios.partition { it.isSpeedAffected }
        val paramsWithSpeedEffects = audiosWithSpeedEffects
            .sortedBy { it.startOnTimelineMs }
            .map {
                val playStartSec = speedEffects.getSpeedPosition(it.startOnTimelineMs)
                val playDurationSec = speedEffects.getSpeedPosition(it.startOnTimelineMs + it.effectDurationMs) - speedEffects.getSpeedPosition(it.startOnTimelineMs)

                val startSourceSec = Rational(it.startOnSourceMs, 1000L)
                it.uuid to SingleAudioParams(
                    sourceStartSec = startSourceSec,
                    playStartSec = startSourceSec,
                    sourceEndSec = Rational(it.startOnSourceMs + it.effectDurationMs, 1000L),
                    timelineNormalStartSec = Rational(it.startOnTimelineMs, 1000L),
                    timelineStartSec = Rational(playStartSec, 1000L),
                    timelineEndSec = Rational(playStartSec + playDurationSec, 1000L),
                    volume = it.volume,
                    isSpeedAffected = true
                )
            }
        val paramsWithoutSpeedEffects = audiosWithoutSpeedEffects.map {
            val playStartSec = speedEffects.getSpeedPosition(it.startOnTimelineMs)
            it.uuid to SingleAudioParams(
                sourceStartSec = Rational(it.startOnSourceMs, 1000L),
                playStartSec = Rational(it.startOnSourceMs, 1000L),
                sourceEndSec = Rational(it.startOnSourceMs + it.effectDurationMs, 1000L),
                timelineNormalStartSec = Rational(playStartSec, 1000L),
                timelineStartSec = Rational(playStartSec, 1000L),
                timelineEndSec = Rational(playStartSec + it.effectDurationMs, 1000L),
                volume = it.volume,
                isSpeedAffected = false
            )
        }
        // Entries without speed effects go in first, so a speed-affected entry with the same uuid
        // overwrites them.
        audioParams += paramsWithoutSpeedEffects + paramsWithSpeedEffects

        // The mixer places each source by its speed-timeline start and length.
        val sources = audioParams.map { entry ->
            val (uuid, source) = entry
            AudioSourcesMixer.Source(
                uuid,
                source.timelineStartSec,
                source.timelineEndSec - source.timelineStartSec,
                source.volume
            )
        }
        // A new mixer is built each time; callers release the old mixer's samples beforehand.
        mixer = AudioSourcesMixer(
            sources,
            mixerBufferProvider,
            callback::onNewFrame
        )

        audioFormatters = audiosWithSpeedEffects.getFormatters(speedEffects) + audiosWithoutSpeedEffects.getFormatters()
    }

    /**
     * Task that decodes a chunk of workers in turn on one thread.
     * Every worker queue and every audio formatter queue of the chunk
     * gets a [QueueCallback]. Once the available buffers count
     * of a queue drops to 0, -1 is added to [isAnyBufferAvailable],
     * once it rises from 0, 1 is added to it. While the counter
     * is 0 the task waits; a callback that makes it greater
     * than 0 wakes the task up, as at least one queue
     * has available buffers then.
     */
    inner class SingleWorkerTask(
        val id: Int,
        private val chunk: List<Pair<AudioDecodeWorker, TrackAudioFormatter?>>
    ): Runnable {
        /**
         * Written by the player thread in cancel and reset, and read by the pool thread in run.
         */
        @Volatile
        private var isCanceled = false
        private val isAnyBufferAvailable = AtomicInteger(0)

        private val lock = ReentrantLock()
        private val acquiredBuffersCondition: Condition = lock.newCondition()

        /**
         * The counter changes only when a queue crosses between zero and non-zero free buffers.
         * prevValue starts at the count at registration so it agrees with the initial sum set in
         * run.
         */
        inner class QueueCallback(initialBuffersCount: Int): BufferQueue.Callback {
            @Volatile
            private var prevValue = initialBuffersCount

            override fun onBufferQueueStatusUpdated(availableBuffersCount: Int) {
                if (prevValue == 0 && availableBuffersCount != 0 || prevValue != 0 && availableBuffersCount == 0) {
                    val increment = if (availableBuffersCount == 0) -1 else 1
                    if (isAnyBufferAvailable.addAndGet(increment) > 0) {
                        // Signalling while holding the lock keeps the wakeup from slipping between
                        // the waiter's check and its await.
                        lock.withLock { acquiredBuffersCondition.signalAll() }
                    }
                }
                prevValue = availableBuffersCount
            }
        }

        fun cancel() {
            isCanceled = true
            // Taking the lock and signalling wakes a task blocked in await so it can observe the
            // flag and exit.
            lock.withLock {
                acquiredBuffersCondition.signalAll()
            }
        }

        fun reset() {
            isCanceled = false
        }

        /**
         * Visits the chunk round robin. On each turn it pulls ready samples from the formatter and
         * decodes one step when the worker has free buffers, sleeping while no queue in the chunk
         * has any.
         */
        override fun run() {
            Thread.currentThread().name = "$WORKER_THREAD_NAME$id"
            if (chunk.isEmpty()) {
                return
            }

            // number of queues that have available buffers right now
            isAnyBufferAvailable.set(chunk.sumOf { pair ->
                val (worker, formatter) = pair
                (worker.availableBuffers > 0).intValue() + ((formatter?.queue?.availableBuffers ?: 0) > 0).intValue()
            })

            // Worker callbacks are set and later cleared with null, while formatter queues get
            // added callbacks, so only those pairs are kept for removal.
            val queuesWithCallbacks = chunk.mapNotNull { (worker, formatter) ->
                worker.setBufferQueueStatusCallback(QueueCallback(worker.availableBuffers))
                formatter?.queue?.run {
                    this to QueueCallback(availableBuffers).also { addCallback(it) }
                }
            }

            var currentIndex = 0
            while (true) {
                if (isCanceled) {
                    break
                }
                // The unlocked check skips the lock while buffers are available; the locked loop
                // rechecks to handle spurious wakeups.
                if (!isCanceled && isAnyBufferAvailable.get() == 0) {
                    lock.withLock {
                        while (!isCanceled && isAnyBufferAvailable.get() == 0) {
                            acquiredBuffersCondition.await()
                        }
                    }
                }
                if (isCanceled) {
                    break
                }
                val (worker, formatter) = chunk[currentIndex]
                if (formatter != null && !formatter.isFinished) {
                    flushSamples(formatter, worker.uuid)
                }

                if (worker.availableBuffers > 0) {
                    worker.decode()
                }

                // Wraps around to the first pair after the last one.
                currentIndex = (currentIndex + 1) % chunk.size
            }

            // Callbacks are detached so a stopped task stops updating its counter; the next run
            // registers new ones and recounts.
            chunk.forEach { it.first.setBufferQueueStatusCallback(null) }
            queuesWithCallbacks.forEach { (queue, callback) -> queue.removeCallback(callback) }
        }
    }
}
