/*
 * Decodes the audio of several music effects in parallel and mixes it into one sample stream for
 * onNewData. Each effect gets an AudioDecodeWorker seeked to its source start, and the workers are
 * split across background threads. Every decoded frame goes through onNewFrameReceived, which
 * trims it to the effect's source window and rebases its timestamp. The frame then goes, through a
 * per-track TrackAudioFormatter if there is one, onto a queue that decode drains on the calling
 * thread into the mixer.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.media.MediaDecoder.PlayResult.PAUSED
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Controls audio decoding for all audio modules and its synchronous processing.
 * After creation and starting (by invoking [decode] method) runs N parallel threads
 * to for decoding all media files.
 */
internal class ContinuousAudioDecodeWork(
    context: Context,
    audios: List<MusicEffect>,
    private val onNewData: (AudioSamplesHolder) -> Unit,
    private val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap()
) {
    
    /**
     * The mixer places sources by timeline start and duration, while the decoders work in source
     * time; the two are linked only through the rebased timestamps made in onNewFrameReceived.
     */
    private val mixer = AudioSourcesMixer(
        audios.map { sound ->
            AudioSourcesMixer.Source(
                uuid = sound.uuid,
                startSec = Rational(sound.startOnTimelineMs, 1000L),
                durationSec = Rational(sound.effectDurationMs, 1000L),
                volume = sound.volume
            )
        },
        onNewData = this::processSamples
    )

    /**
     * With a capacity of Int.MAX_VALUE, put from a decoding thread effectively never blocks while
     * the calling thread drains the queue.
     */
    private val queue: BlockingQueue<AudioFrameParams> = LinkedBlockingQueue(Integer.MAX_VALUE)
    private val outputFormat = AudioDecoder.Format(
        format = RecordingParams.audioFormatEncoding,
        channelCount = RecordingParams.channelCount,
        sampleRate = RecordingParams.audioSampleRate
    )

    @Volatile
    private var isStopRequested = false

    /**
     * Each effect's window on its source runs from startOnSourceMs to startOnSourceMs plus
     * normalSpeedEffectDurationMs. adjustedStartSec starts equal to startSec and may be moved by
     * onNewFrameReceived.
     */
    private val audioParams = audios.map { effect ->
        val startSec = Rational(effect.startOnSourceMs, 1000L)
        effect.uuid to SingleAudioParams(
            startSec = startSec,
            endSec = Rational(
                effect.startOnSourceMs + effect.normalSpeedEffectDurationMs,
                1000L
            ),
            adjustedStartSec = startSec
        )
    }.toMap().toMutableMap()

    private val sampleSize: Int = TimeUtils.getBytesPerSample(outputFormat.format)
    /**
     * Bytes of output per second: with 44100 Hz, 2 channels and 2-byte samples this is 176400, so
     * 0.5 s maps to 88200 bytes.
     */
    private val timeToPosMultiplier = Rational(
        outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize
    )

    private val allWorkers: Map<ParcelUuid, AudioDecodeWorker>

    private val workerChunks: List<MutableList<AudioDecodeWorker>>

    init {
        val workers = audios
            .sortedBy { it.startOnTimelineMs }
            .map { effect ->
                AudioDecodeWorker(
                    context = context,
                    uuid = effect.uuid,
                    sourceUri = effect.playUri,
                    outputFormat = outputFormat,
                    decodersProvider = AudioDecodeWorkDecodersProvider.DEFAULT,
                    onFrameAvailable = this::onNewFrameReceived
                ).apply {
                    seekTo(Rational(effect.startOnSourceMs, 1000L))
                }
            }
        allWorkers = workers.associateBy { it.uuid }

        val maxThreadsCount = Runtime.getRuntime().availableProcessors()
        // Uses cores minus 2 threads, but at least 2, and never more than there are workers. For
        // example, 8 cores with 3 workers gives 3 threads, 8 cores with 10 workers gives 6, and no
        // workers gives 0.
        val threadsCount = (maxThreadsCount - 2).coerceAtLeast(MIN_THREADS_COUNT)
            .coerceAtMost(workers.size)

        // Workers are spread over the threads round-robin
        val itemsForEachThread = if (threadsCount == 0) 0 else workers.size / threadsCount
        val threadsWithExtraItems = if (threadsCount == 0) 0 else workers.size % threadsCount
        // Thread t takes workers t, t+threadsCount, and so on; 5 workers on 2 threads give thread
        // 0 workers 0, 2, 4 and thread 1 workers 1, 3. The lists are mutable because decode
        // removes finished workers.
        workerChunks = List(threadsCount) { threadNumber ->
            MutableList(itemsForEachThread + if (threadNumber < threadsWithExtraItems) 1 else 0) { itemNumber ->
                workers[itemNumber * threadsCount + threadNumber]
            }
        }
    }

    private fun flushSamples(formatter: TrackAudioFormatter, uuid: ParcelUuid) {
        formatter.flush().forEach { samples ->
            queue.put(AudioFrameParams(uuid, samples))
        }
    }

    private fun onNewFrameReceived(params: AudioFrameParams) {
        val uuid = params.uuid
        val timestamp = params.data.timestampSec
        val audioParam = audioParams.getValue(uuid)
        val startSec = audioParam.startSec
        val sourceStartSec = audioParam.adjustedStartSec
        val endSec = audioParam.endSec
        val samples = params.data
        val buffer = samples.buffer
        // Frame length in seconds, found by dividing the buffer's byte count by the bytes per
        // second.
        val duration = Rational(samples.buffer.limit().toLong(), timeToPosMultiplier.num)
        val data: AudioSamplesHolder? = when {
            buffer.capacity() == 0 -> samples.createCopy(timestamp - sourceStartSec, buffer)
            timestamp < startSec -> {
                val diff = startSec - timestamp
                val diffInBytes = (diff * timeToPosMultiplier).toInt()
                // Rounds down to a whole frame of all channels so that no sample is cut in half.
                val diffInEven = diffInBytes - (diffInBytes % (sampleSize * outputFormat.channelCount))
                if (diffInEven < buffer.limit()) {
                    // Shifts the reference point so that the first kept byte becomes time zero and
                    // later frames of this source are measured from it.
                    audioParams[uuid] = audioParam.copy(
                        adjustedStartSec = (sourceStartSec - diff) +
                                Rational(diffInEven.toLong(), timeToPosMultiplier.num)
                    )
                    buffer.position(diffInEven)
                    samples.createCopy(Rational(), buffer.slice())
                } else {
                    null
                }
            }
            // The frame reaches the window's end, so the worker is asked to stop and the bytes
            // past endSec are cut off by lowering the limit, again in whole frames.
            timestamp + duration >= endSec -> {
                allWorkers.getValue(uuid).requestStop()
                val diff = (timestamp + duration) - endSec
                val diffInBytes = (diff * timeToPosMultiplier).toInt()
                val diffInEven = diffInBytes - (diffInBytes % (sampleSize * outputFormat.channelCount))
                if (diffInEven < buffer.limit()) {
                    buffer.limit(buffer.limit() - diffInEven)
                    samples.createCopy(timestamp - sourceStartSec, buffer)
                } else {
                    null
                }
            }
            else -> samples.createCopy(timestamp - sourceStartSec, buffer)
        }

        if (data != null) {
            val formatter = audioFormatters[uuid]
            if (formatter != null) {
                formatter.addSamples(data)
                flushSamples(formatter, uuid)
            } else {
                queue.put(AudioFrameParams(uuid, data))
            }
        } else {
            // Frames that trimming dropped entirely are released here.
            samples.release()
        }
    }

    private fun processSamples(data: AudioSamplesHolder) {
        if (!isStopRequested) {
            onNewData(data)
        } else {
            data.release()
        }
    }

    /**
     * Runs all decoding threads and starts audio processing
     */
    fun decode() {
        // Each thread loops over its workers until none are left. Pending formatter output is
        // flushed before each decode call. A worker is removed once decode returns something other
        // than PAUSED and its formatter, if any, reports finished.
        val threads = workerChunks.map { workers ->
            thread {
                while (workers.isNotEmpty()) {
                    workers.removeAll { worker ->
                        val formatter = audioFormatters[worker.uuid]
                        formatter?.let { flushSamples(it, worker.uuid) }

                        val isFinished = formatter?.isFinished ?: true
                        val status = worker.decode()
                        status != PAUSED && isFinished
                    }
                }
            }
        }

        // Drains the queue on the calling thread while any decoding thread is alive or items keep
        // arriving. Liveness is read before the poll, so what a thread put just before it ended is
        // still taken.
        do {
            val running = threads.any { it.isAlive }
            var nextToProcess = queue.poll()
            if (nextToProcess != null) {
                mixer.addSamples(nextToProcess.uuid, nextToProcess.data)
            }
        } while (nextToProcess != null || running)

        // Leftover mixed data is flushed on normal completion and released after a stop.
        if (!isStopRequested) {
            mixer.flush()
        } else {
            mixer.releaseSamples()
        }

        // Runs only after the drain loop saw every decoding thread ended.
        allWorkers.values.forEach { it.release() }
        audioFormatters.values.forEach { it.release() }
    }

    fun isStopRequested() = isStopRequested

    /**
     * Besides setting the flag, asks each worker to stop; processSamples then releases the mixer
     * output.
     */
    fun requestStop() {
        isStopRequested = true
        allWorkers.values.forEach { it.requestStop() }
    }

    companion object {
        /** Minimum number of background threads to decode audio */
        private const val MIN_THREADS_COUNT = 2
    }

}
