/*
 * Mixes queued audio chunks from several timed sources into one output stream and hands each chunk
 * to onNewData. Each addSamples call queues a chunk for its source and then flushes. processAudio
 * repeatedly takes a window that starts at the earliest unread data and ends at the earliest end
 * of queued data. It mixes that window into a pooled buffer from bufferProvider and moves
 * currentTimestampSec to the window's end. When no source covers currentTimestampSec and another
 * source starts later, silent chunks fill the gap. A zero-capacity chunk marks the end of a
 * source, and an output buffer goes back to the provider once its last reference is released.
 */
package com.fenriro.sdk.core.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.data.AudioSamplesMixer
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.max
import com.fenriro.sdk.core.ext.min
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * onNewData runs synchronously inside addSamples and flush, once for each mixed or silent chunk.
 */
class AudioSourcesMixer(
    sources: List<Source>,
    private val bufferProvider: MediaBufferProvider = DefaultMediaBufferProvider(limit = 5),
    private val onNewData: (AudioSamplesHolder) -> Unit
) {
    /**
     * startSec shifts the source's chunk timestamps onto the output timeline, and
     * UNSPECIFIED_DURATION means the source has no set end.
     */
    data class Source(
        val uuid: ParcelUuid = ParcelUuid(UUID.randomUUID()),
        val startSec: Rational = Rational(),
        val durationSec: Rational = UNSPECIFIED_DURATION,
        val volume: Float
    )
    /**
     * Both maps are keyed by uuid, so a later source with a duplicate uuid replaces the earlier
     * one.
     */
    private val audioSources = sources.associateBy { it.uuid }

    /**
     * Each source has one FIFO queue of pending chunks. A chunk leaves it only when fully mixed,
     * when popped on the pass-through path, or when releaseSamples clears the queue.
     */
    private val audioDataHolder = sources.associate { it.uuid to LinkedList<AudioSamplesHolder>() }

    // Mixing is skipped only for a single source at full volume
    private val shouldSkipProcessing = sources.singleOrNull()?.volume == 1f

    /**
     * End time of the last emitted chunk on the output timeline; it decides which sources are
     * active and where silence starts.
     */
    var currentTimestampSec: Rational = Rational()
        private set

    /**
     * Bytes per frame, used to align every byte count so that no chunk splits a frame.
     */
    private val sampleSize = RecordingParams.audioFormatBytes * RecordingParams.channelCount

    /**
     * Set when a buffer was needed but bufferProvider had none free, and cleared once one is
     * available.
     */
    var isWaitingForBuffer = false
        private set

    /**
     * Output chunk backed by a pooled buffer. All its copies share dataIndex and one counter, so
     * the buffer returns to the provider only after the last holder releases it.
     */
    inner class SamplesResult(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {
        /**
         * Increments before delegating, because the default implementation calls createCopy with a
         * slice, which here keeps the same counter.
         */
        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        /**
         * Reaching zero returns dataIndex to the provider; e.g. one createNewReference call
         * followed by two release calls frees it on the second release.
         */
        override fun release() {
            if (refCount.decrementAndGet() == 0){
                bufferProvider.release(dataIndex)
            }
        }

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SamplesResult {
            return SamplesResult(timestampSec, buffer, dataIndex, refCount)
        }
    }

    /**
     * getValue throws NoSuchElementException for a uuid not given to the constructor. Each call at
     * once emits everything that has become mixable.
     */
    fun addSamples(uuid: ParcelUuid, data: AudioSamplesHolder) {
        audioDataHolder.getValue(uuid).add(data)
        flush()
    }

    fun addSamples(uuid: ParcelUuid, buffer: ByteBuffer, timestampSec: Rational) =
        addSamples(uuid, SimpleAudioSamplesHolder(timestampSec = timestampSec, buffer = buffer))

    /**
     * Silence inserted up to the next source start can make more queued data mixable, hence the
     * second drain.
     */
    fun flush(){
        flushInternal()

        if (sendEmptySamplesIfNeeded()) {
            flushInternal()
        }
    }

    /**
     * Loops until processAudio returns null: no buffer is free, no active source has enough data,
     * or the window is empty.
     */
    private fun flushInternal() {
        do {
            val mixedSamples = processAudio()?.also {
                onNewData.invoke(it)
            }
        } while (null !== mixedSamples)
    }

    /**
     * Converts bytes to seconds as bytes / (sampleRate * frame size); with, say, 48000 Hz and
     * 4-byte frames, 32000 bytes is 1/6 s.
     */
    private fun audioBufferPosition2Time(posBytes: Int): Rational {
        return Rational(
            posBytes.toLong(),
            RecordingParams.audioSampleRate.toLong() * sampleSize
        )
    }

    /**
     * Inverse of audioBufferPosition2Time, returned as a Rational so that each caller chooses how
     * to round.
     */
    private fun audioTime2BufferPosition(timeSec: Rational): Rational {
        return timeSec * Rational(
            RecordingParams.audioSampleRate.toLong() * sampleSize
        )
    }

    /**
     * A chunk whose buffer has zero capacity is the end-of-stream marker for its source.
     */
    private fun isEofSignal(s: AudioSamplesHolder) : Boolean{
        return 0 == s.buffer.capacity()
    }

    private fun processAudio(): AudioSamplesHolder? {
        // Checked first so that a missing buffer shows in isWaitingForBuffer even when there is
        // nothing to mix.
        if (!bufferProvider.isAvailable()){
            isWaitingForBuffer = true
            return null
        } else {
            isWaitingForBuffer = false
        }
        var hasNewSamples = false

        audioDataHolder.values.forEach { buffer ->
            if (buffer.isNotEmpty()) {
                hasNewSamples = true
            }
        }

        if (!hasNewSamples || !shouldProcessAudio()) return null

        // With a single full-volume source, the head chunk is passed through and only shifted by
        // startSec. No pooled buffer is used and currentTimestampSec does not move.
        if (shouldSkipProcessing){
            val firstEntry = audioDataHolder.entries.first()
            val uuid = firstEntry.key
            val value = firstEntry.value.pop()
            val source = audioSources.getValue(uuid)
            return value.createCopy(timestampSec = value.timestampSec + source.startSec)
        }

        // Only sources whose head chunk is real data count here; a source whose head is an end
        // marker is ignored.
        var audioMinStartTime = Rational(Long.MAX_VALUE)
        var audioMinEndTime = Rational(Long.MAX_VALUE)

        audioDataHolder.forEach { (uuid, source) ->
            if (source.isNotEmpty()) {
                val firstSample = source.first
                if (!isEofSignal(firstSample)) {
                    val audioStartOffsetSec = audioSources.getValue(uuid).startSec
                    firstSample.run {
                        audioMinStartTime = min(
                            timestampSec + audioStartOffsetSec + audioBufferPosition2Time(
                                buffer.position()
                            ), audioMinStartTime
                        )
                    }

                    // The head chunk is real data at this point, so this search always finds a
                    // chunk.
                    val lastActualSample = source.last { !isEofSignal(it) }.run {
                        timestampSec + audioStartOffsetSec + audioBufferPosition2Time(
                            buffer.limit()
                        )
                    }
                    audioMinEndTime = min(lastActualSample, audioMinEndTime)
                }
            }
        }

        // Still MAX_VALUE means every non-empty queue starts with an end marker.
        if (audioMinStartTime.num == Long.MAX_VALUE) { //no data
            return null
        }

        // The window is capped at MAX_BUFFER_SIZE bytes after its start.
        val audioMaxEndTime = audioMinStartTime + audioBufferPosition2Time(MAX_BUFFER_SIZE)
        val audioEndTime = min(audioMaxEndTime, audioMinEndTime)
        // e.g. a 4099-byte window with 4-byte frames is trimmed to 4096 bytes.
        val audioData =
            audioTime2BufferPosition(audioEndTime - audioMinStartTime).toInt()
                .let { audioDataSize ->
                    // Align data size to audio frame size to avoid corruption
                    audioDataSize - audioDataSize % sampleSize
                }

        // A size of zero or less means the earliest end is not after the start, so nothing is
        // emitted.
        if (audioData <= 0) return null

        val (dataIndex, out) = bufferProvider.provide(audioData)

        out.limit(audioData)
        out.rewind()
        // The buffer is erased before mixing so that the sources are combined onto a blank buffer.
        AudioSamplesMixer.erase(out)

        audioDataHolder.forEach { (uuid, source) ->
            val sample = source.firstOrNull() ?: return@forEach
            val audioStartOffsetSec = audioSources.getValue(uuid).startSec
            // Time of the head chunk's first unread byte; a source whose data begins after the
            // window end is not mixed this round.
            val audioEndTimeForSample =
                sample.timestampSec + audioStartOffsetSec + audioBufferPosition2Time(sample.buffer.position())
            if (audioEndTimeForSample <= audioEndTime) {
                // Each source is written starting at its own offset into the window, frame-aligned
                // and clamped at 0; e.g. data beginning 1000 bytes after the window start is mixed
                // from byte 1000.
                val nPositionBytes =
                    audioTime2BufferPosition(audioEndTimeForSample - audioMinStartTime).toInt()
                //Align number of bytes to be nesting of sample size (number of channels * bytes per sample).
                val nAlignedPositionBytes = nPositionBytes - nPositionBytes % sampleSize
                out.position(nAlignedPositionBytes.coerceAtLeast(0))
                // Every real chunk in the queue is offered to the mixer in order. A chunk with
                // bytes still remaining stays queued, and its buffer position counts toward the
                // next window's start.
                val iterator = source.iterator()
                while (iterator.hasNext()) {
                    val s = iterator.next()
                    if (isEofSignal(s)) continue
                    // Volume maps onto 0..MAX_VOLUME, e.g. 0.5f becomes 128.
                    AudioSamplesMixer.mixSamples(
                        s.buffer,
                        out,
                        volume = (MAX_VOLUME * audioSources.getValue(uuid).volume).roundToInt()
                    )
                    if (!s.buffer.hasRemaining()) {
                        s.release()
                        iterator.remove()
                    }
                }
            }
        }

        out.rewind()

        // The chunk is stamped with the window start, and currentTimestampSec moves to the
        // window's end.
        val audioStartTimeSec = audioMinStartTime.also {
            currentTimestampSec = it + audioBufferPosition2Time(out.limit())
        }

        return SamplesResult(
            timestampSec = audioStartTimeSec,
            buffer = out,
            dataIndex = dataIndex
        )
    }

    /**
     * Emits silent chunks of at most MAX_BUFFER_SIZE bytes each to cover startSec..endSec. Their
     * timestamps continue from currentTimestampSec, which each chunk advances. If buffers run out,
     * the rest of the gap is dropped; the next flush recomputes the gap from currentTimestampSec.
     */
    private fun sendEmptySamples(startSec: Rational, endSec: Rational) {
        isWaitingForBuffer = false
        // Rounded up to whole frames, so the gap is closed and the later source can start.
        var nAudioEmptyDataSize = audioTime2BufferPosition(endSec - startSec).toDouble()
            .let { ceil(it / sampleSize).toInt() * sampleSize }
        while (0 != nAudioEmptyDataSize) {
            if (!bufferProvider.isAvailable()) {
                isWaitingForBuffer = true
                break
            }

            // Align data size to audio frame size to avoid corruption
            val dataSize = nAudioEmptyDataSize.coerceAtMost(
                maximumValue = MAX_BUFFER_SIZE
            ).let { it - it % sampleSize }

            val (dataIndex, out) = bufferProvider.provide(dataSize)
            out.rewind()
            AudioSamplesMixer.erase(out)
            val duration = audioBufferPosition2Time(dataSize)
            nAudioEmptyDataSize -= dataSize
            out.limit(dataSize)
            out.rewind()

            currentTimestampSec += duration
            val result = SamplesResult(
                timestampSec = currentTimestampSec - duration,
                buffer = out,
                dataIndex = dataIndex
            )
            onNewData.invoke(result)
        }
    }

    /**
     * If the queue ends with an end marker, that marker's timestampSec replaces durationSec as the
     * source's duration.
     */
    private val Source.adjustedDuration: Rational
        get() = when {
            audioDataHolder[uuid]?.lastOrNull()?.let(::isEofSignal) == true -> audioDataHolder.getValue(
                uuid
            ).last.timestampSec

            else -> durationSec
        }

    /**
     * Returns true only when it emitted silence, which tells flush to drain again.
     */
    private fun sendEmptySamplesIfNeeded() : Boolean {
        // A source covers currentTimestampSec if it has started and is either unbounded or not yet
        // ended; any such source means no silence is needed.
        val hasSource =
            audioSources.values.any { audioSource ->
                currentTimestampSec >= audioSource.startSec && (audioSource.adjustedDuration == UNSPECIFIED_DURATION ||
                        currentTimestampSec < audioSource.startSec + audioSource.adjustedDuration)
            }

        if (hasSource) { //we have data to output
            return false
        }

        // The fold starts at currentTimestampSec and only takes ends that are not after it, so it
        // always yields currentTimestampSec.
        var lastEndTime = audioSources.values.fold(currentTimestampSec) { acc, audioSource ->
            val endOfSource = audioSource.startSec + audioSource.adjustedDuration
            if (endOfSource <= currentTimestampSec){
                max(acc, endOfSource)
            } else {
                acc
            }
        }
        // Earliest start after currentTimestampSec; e.g. at 2 s with a source starting at 3 s, one
        // second of silence is sent.
        var nearestStartTime = audioSources.values.fold(Rational(Long.MAX_VALUE)) { acc, audioSource ->
            if (audioSource.startSec > currentTimestampSec){
                min(acc, audioSource.startSec)
            } else {
                acc
            }
        }

        // With no later source there is nothing to bridge.
        if (nearestStartTime.num != Long.MAX_VALUE &&
            lastEndTime < nearestStartTime) {
            sendEmptySamples(lastEndTime, nearestStartTime)
            return true
        }
        return false
    }

    /**
     * Mixing waits until every active source has real data queued, so one slow source holds back
     * the rest. A source is inactive before startSec; a bounded source is also inactive after its
     * end or when only its end marker remains.
     */
    private fun shouldProcessAudio(): Boolean {
        val validSources = audioDataHolder.entries.filter { (uuid, samples) ->
            val audioSource = audioSources.getValue(uuid)
            when {
                audioSource.startSec > currentTimestampSec -> false
                audioSource.durationSec == UNSPECIFIED_DURATION -> true
                else -> audioSource.startSec + audioSource.adjustedDuration > currentTimestampSec &&
                        !(samples.singleOrNull()?.let(::isEofSignal) == true)
            }
        }
        return validSources.isNotEmpty() && validSources.all { (_, buffer) -> buffer.any { !isEofSignal(it) } }
    }

    /**
     * Releases and drops every queued chunk, which returns pooled chunks to their provider.
     */
    fun releaseSamples() {
        audioDataHolder.values.forEach { samplesHolderList ->
            samplesHolderList.forEach { it.release() }
            samplesHolderList.clear()
        }
    }

    /**
     * Moves the output timeline; queued chunks are left untouched.
     */
    fun resetPositionTo(positionSec: Rational) {
        currentTimestampSec = positionSec
    }

    companion object {
        const val TAG = "AudioPreProcessor"
        /**
         * Upper bound in bytes for any single mixed or silent chunk.
         */
        const val MAX_BUFFER_SIZE = 32000
        /**
         * Marker for a source with no set duration.
         */
        private val UNSPECIFIED_DURATION = Rational(-1, 1)

        /**
         * Full-scale mixer volume, which a Source volume of 1f maps to.
         */
        private const val MAX_VOLUME = 256
    }
}
