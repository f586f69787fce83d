/*
 * Splits a stream of timed audio buffers across SingleAudioFormatter instances, each of which
 * covers a start-to-end time range, and passes audio outside every range through unchanged.
 * addSamples queues input and, on its first call, builds formatters for the ranges that end after
 * that sample. flush feeds the queued buffers one at a time, cuts them at range borders on frame
 * boundaries, and puts back any part that cannot be taken yet. Formatter output arrives through a
 * callback into formattedSamples, and flush returns it with eof markers removed and timestamps
 * restamped on a continuous clock. All formatters write into one shared BufferQueue, and no work
 * is pushed while that queue has no free buffers.
 */
package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import java.util.UUID

internal class AudioFormatterInternal(private val info: List<FormatterInfo>) : TrackAudioFormatter {

    override val queue = BufferQueue()

    private var formatters: MutableList<FormatterData> = mutableListOf()
    /**
     * Formatters that reported FINISHED or FAILED are moved here from formatters, and they are
     * cleared only in release.
     */
    private val formattersToRelease = mutableListOf<SingleAudioFormatter>()

    /**
     * Input waiting to be fed. Parts that cannot be taken yet are pushed back at the head, so
     * their order is kept across flush calls.
     */
    private val initialSamples = LinkedList<AudioSamplesHolder>()
    private val formattedSamples = LinkedList<AudioSamplesHolder>()

    private var currentTimestamp: Rational? = null
    /**
     * Bytes per frame across all channels, while posMultiplier is bytes per second. For example,
     * 48000 Hz with 2 bytes and 2 channels would give 4 and 192000.
     */
    private val sampleSize = RecordingParams.audioFormatBytes * RecordingParams.channelCount
    private val posMultiplier = RecordingParams.audioSampleRate.toLong() * sampleSize
    override var isFinished = false
    private var isInitialized = false

    private fun createFormatters(fromPts: Rational): MutableList<FormatterData> {
        return info.filter { it.endSec > fromPts }
            .map { data ->
                val formatter = SingleAudioFormatter(
                    ParcelUuid(UUID.randomUUID()),
                    filterGraph = data.filterGraph,
                    bufferQueue = queue,
                    frameListener = ::onFormatterNewData
                )
                FormatterData(data.startSec, data.endSec, formatter)
            }
            .toMutableList()
    }

    private fun onFormatterNewData(params: AudioFrameParams) {
        formattedSamples.add(params.data)
    }

    private fun copy(sb: ByteBuffer): ByteBuffer {
        val dst = ByteBuffer.allocateDirect(sb.remaining()).order(ByteOrder.nativeOrder())
        dst.put(sb)
        dst.rewind()
        return dst
    }

    private fun audioPosToSec(pos: Int): Rational = Rational(pos.toLong(), posMultiplier)

    /**
     * Both ends are inclusive, so at a time equal to one range's end and the next range's start,
     * the range listed first wins.
     */
    private fun getCurrentFormatter(point: Rational): FormatterData? {
        return formatters.firstOrNull {
            it.startSec <= point && it.endSec >= point
        }
    }

    private fun isSuccess(code: SingleAudioFormatter.ConvertResult): Boolean {
        return code == SingleAudioFormatter.ConvertResult.SUCCESS
    }

    private fun isFinished(code: SingleAudioFormatter.ConvertResult): Boolean {
        return code == SingleAudioFormatter.ConvertResult.FAILED ||
            code == SingleAudioFormatter.ConvertResult.FINISHED
    }

    /**
     * Returns true when the samples were consumed, including when the formatter finished or failed
     * and dropped them. If the add is refused, one flush frees room for a single retry. If that
     * also fails, the samples go back to the head of initialSamples.
     */
    private fun addSamples(formatterData: FormatterData, samples: AudioSamplesHolder): Boolean {
        if (isSuccess(formatterData.formatter.addSamples(samples))) {
            flush(formatterData)
            return true
        }

        var result = flush(formatterData)
        if (isFinished(result)) {
            return true
        }

        if (isSuccess(result)) {
            if (isSuccess(formatterData.formatter.addSamples(samples))) {
                flush(formatterData)
                return true
            }
        }
        initialSamples.addFirst(samples)
        return false
    }

    /**
     * With no free queue buffers the formatter is not called. A FINISHED or FAILED result retires
     * the formatter, which flushPreviousFormatter relies on to move past a range.
     */
    private fun flush(formatterData: FormatterData): SingleAudioFormatter.ConvertResult {
        if (queue.availableBuffers == 0) {
            return SingleAudioFormatter.ConvertResult.RETRY_LATER
        }

        return formatterData.formatter.flush().also {
            if (isFinished(it)) {
                formattersToRelease.add(formatterData.formatter)
                formatters.remove(formatterData)
            }
        }
    }

    private fun flushInternal(data: AudioSamplesHolder): Boolean {
        val buffer = data.buffer
        val startPoint = data.timestampSec
        val spentTimeInBuffer = audioPosToSec(buffer.remaining())

        // at first, check it is possible to get data from previous formatter
        if (!flushPreviousFormatter(data)) {
            return false
        }

        // Falls back to a range that begins strictly inside this buffer's span, which the first
        // branch below then splits.
        val formatterData = getCurrentFormatter(startPoint)
            ?: formatters.firstOrNull { it.startSec > startPoint && it.startSec < startPoint + spentTimeInBuffer }
        //check we are between formatter points
        if (formatterData == null) {
            formattedSamples.add(data)
            return true
        }

        // do not waste time otherwise
        if (queue.availableBuffers == 0) {
            initialSamples.addFirst(data)
            return false
        }

        // A zero-capacity buffer marks end of stream. After a successful add it is queued again,
        // so a later pass can send it to formattedSamples once no range covers its time, and there
        // it sets isFinished.
        if (buffer.capacity() == 0) { // EOF handling
            val result = addSamples(formatterData, data)
            if (result && data !is FormatterEofHolder) { // return eof to 'initialSample'
                initialSamples.addFirst(data)
            }
            return result
        }

        return when {
            // part of audio is before start point of current formatter
            startPoint < formatterData.startSec -> {
                val startWritePos = ((formatterData.startSec - startPoint) * Rational(posMultiplier)).toInt()
                // Rounds down to a whole frame so that neither part splits a frame. For example,
                // with sampleSize 4 a byte offset of 10 becomes 8.
                val startWritePosInBytes = startWritePos - (startWritePos % sampleSize)

                buffer.position(startWritePosInBytes)
                val buffer2 = copy(buffer)
                val secondPartStart = startPoint + Rational(startWritePosInBytes.toLong(), posMultiplier)

                val data2 = SimpleAudioSamplesHolder(secondPartStart, buffer2)
                buffer.rewind()
                buffer.limit(startWritePosInBytes)
                // first part of audio goes out without formatting
                formattedSamples.add(data)

                addSamples(formatterData, data2) // can return False!!!
            }

            // part of audio is after end point of current formatter
            startPoint + spentTimeInBuffer >= formatterData.endSec -> {
                // Bytes of this buffer that lie past the range end, rounded down to a frame. A 0.1
                // s buffer starting at 1.0 s with a range ending at 1.06 s overshoots by 0.04 s.
                val endWritePos =
                    ((startPoint + spentTimeInBuffer - formatterData.endSec) * Rational(posMultiplier)).toInt()
                val endWritePosInBytes = endWritePos - (endWritePos % sampleSize)

                val limit = buffer.limit()
                buffer.limit(buffer.limit() - endWritePosInBytes)
                val buffer2 = copy(buffer)
                val data2 = SimpleAudioSamplesHolder(startPoint, buffer2)
                val timeEof = startPoint + audioPosToSec(buffer2.remaining())
                val eof = FormatterEofHolder(timeEof)

                buffer.limit(limit)
                buffer.position(limit - endWritePosInBytes)

                // The tail is queued first with timestamp endSec. If data2 is refused it lands in
                // front of the tail, and the eof then goes to index 1, which keeps the order
                // data2, eof, tail.
                initialSamples.addFirst(data.createCopy(formatterData.endSec, buffer.slice()))
                if (addSamples(formatterData, data2)) {
                    // we have to add eof only if data2 was added
                    return addSamples(formatterData, eof)
                }
                initialSamples.add(1, eof)
                return false
            }

            else -> {
                return addSamples(formatterData, data).also {
                    if (it) {
                        data.release()
                    }
                }
            }
        }
    }

    /**
     * Returns true only when no formatter whose range ended at or before this sample's time is
     * left. An eof holder is fed to such a formatter, while other samples only flush it. Until
     * that formatter retires, the sample waits at the head of initialSamples.
     */
    private fun flushPreviousFormatter(data: AudioSamplesHolder): Boolean {
        return formatters.firstOrNull { it.endSec <= data.timestampSec }?.let { prevFormatter ->

            val previousExists = if (data is FormatterEofHolder) {
                addSamples(prevFormatter, data)
            } else {
                flush(prevFormatter) != SingleAudioFormatter.ConvertResult.RETRY_LATER
            }

            //check no previous formatter is left
            if (previousExists && formatters.none { it.endSec <= data.timestampSec }) {
                return true
            }
            initialSamples.addFirst(data)
            return false
        } ?: true
    }

    override fun addSamples(data: AudioSamplesHolder) {
        initialSamples.add(data)
        if (!isInitialized) {
            isInitialized = true
            formatters = createFormatters(data.timestampSec)
        }
    }

    override fun flush(): List<AudioSamplesHolder> {
        // dispatch initial samples
        while (initialSamples.isNotEmpty()) {
            val buf = initialSamples.removeFirst()
            if (!flushInternal(buf)) {
                break
            }
        }

        // grab formatted samples
        val list = formattedSamples.toList()
        formattedSamples.clear()

        //check we have timestamp for first sample
        if (currentTimestamp == null) {
            val firstSampleTimestamp = list.firstOrNull()?.timestampSec
                ?: return emptyList()
            currentTimestamp = firstSampleTimestamp
        }

        // remove eof-s and add timestamps
        return list.filter { it !is FormatterEofHolder }.map {
            val ts = currentTimestamp ?: throw IllegalArgumentException("Required value was null.")
            val eof = it.buffer.capacity() == 0
            isFinished = eof
            it.buffer.rewind()
            val resultData = it.createCopy(ts)
            // Each output follows the previous one by its length. For example, 2.0 s plus 9600
            // bytes at 192000 bytes per second gives 2.05 s.
            currentTimestamp = ts + audioPosToSec(it.buffer.remaining())
            resultData
        }
    }

    override fun release() {
        initialSamples.forEach { it.release() }
        initialSamples.clear()
        formattedSamples.forEach { it.release() }
        formattedSamples.clear()
        formatters.forEach {
            it.formatter.clear()
        }
        formatters.clear()
        formattersToRelease.forEach {
            it.clear()
        }
        formattersToRelease.clear()
    }

    /**
     * release leaves currentTimestamp as set here. Clearing isInitialized makes the next
     * addSamples rebuild the formatters from its sample's time.
     */
    override fun reset(currentTimestamp: Rational?) {
        this.currentTimestamp = currentTimestamp
        isFinished = false
        isInitialized = false
        release()
    }
}
