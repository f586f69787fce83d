/*
 * Runs one thread that hands PCM audio to an encoder until a stop is requested. Microphone chunks
 * read in recordMicrophone and samples other threads pass to the sender both go through
 * addSamples, which gives them to the mixer under the lock and flushes it. The mixer's output
 * callback turns the timestamp from seconds into nanoseconds, calls processBuffer and then
 * releases the samples. With no microphone source, run just waits on the lock until requestStop
 * wakes it, then ends the encoder's stream and tells the listener.
 */
package com.fenriro.sdk.core.encoding

import android.annotation.SuppressLint
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import java.nio.ByteBuffer

/**
 * Feeds an audio encoder from its sources: the microphone (read on this thread) and buffers other
 * code sends through [getSender]. Several sources are mixed onto one timeline. On a stop request
 * the encoder ends its stream and the listener is told.
 */
class EncoderHandlerThreadAudio private constructor(
    private val encoder: AudioEncoderThread.Encoder,
    private val listener: AudioEncoderThread.EncoderListener,
    private val sources: List<AudioEncodeSourceParams>
) : Thread("EncoderAudio"), AudioEncoderThread {

    /**
     * Guards the mixer and the encoder across the sender threads and this one, and is the monitor
     * the waits below sleep on.
     */
    private val lock = Object()

    /**
     * Volatile because the microphone loop reads it without taking the lock.
     */
    @Volatile
    private var stopRequested = false

    private val mixer = AudioSourcesMixer(
        sources.map { AudioSourcesMixer.Source(uuid = it.id, volume = 1f) }
    ) { samples ->
        encoder.processBuffer(samples.buffer, (samples.timestampSec.toDouble() * 1e9).toLong())
        // Released only after processBuffer has copied all their bytes into codec input buffers.
        samples.release()
    }

    private val sender = AudioDataSender { sourceId, samples -> addSamples(sourceId, samples) }

    override fun getSender(): AudioDataSender = sender

    override fun requestStop() {
        stopRequested = true
        // Notified under the lock so that a waiting run or recordMicrophone wakes and sees the
        // flag.
        synchronized(lock) { lock.notifyAll() }
    }

    private fun addSamples(sourceId: ParcelUuid, samples: AudioSamplesHolder) {
        synchronized(lock) {
            // After a stop, late samples are dropped, so nothing reaches the encoder once
            // stopEncoding has ended its stream.
            if (stopRequested) return
            mixer.addSamples(sourceId, samples)
            mixer.flush()
        }
    }

    override fun run() {
        val mic = sources.firstOrNull { it.isMicUsed() } as AudioEncodeSourceParams.Mic?
        if (mic != null) {
            recordMicrophone(mic)
        } else {
            synchronized(lock) {
                while (!stopRequested) lock.wait()
            }
        }
        // Under the lock so that a sender's processBuffer cannot overlap the end of the stream.
        synchronized(lock) { encoder.stopEncoding() }
        listener.onAudioEncodingFinished()
    }

    @SuppressLint("MissingPermission")
    private fun recordMicrophone(mic: AudioEncodeSourceParams.Mic) {
        val rate = RecordingParams.audioSampleRate
        val bufferSize = AudioRecord.getMinBufferSize(rate, RecordingParams.channelConfig, RecordingParams.audioFormatEncoding)
        // The recorder gets twice the minimum buffer, while each read below asks for the minimum;
        // for a minimum of 3840 bytes, that is 7680 and 3840.
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, rate, RecordingParams.channelConfig,
            RecordingParams.audioFormatEncoding, bufferSize * 2
        )
        // create can return null, which leaves the recording without echo cancelling.
        val echoCanceler = if (mic.enableEchoCanceler && AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler.create(record.audioSessionId)?.apply { enabled = true }
        } else {
            null
        }
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            record.release()
            echoCanceler?.release()
            // The other sources still send until the stop request, so the stream ends only then.
            synchronized(lock) {
                while (!stopRequested) lock.wait()
            }
            return
        }
        var positionBytes = 0L
        while (!stopRequested) {
            // A new buffer for each read, since the previous one was passed on with its samples.
            val buffer = ByteBuffer.allocateDirect(bufferSize)
            val read = record.read(buffer, bufferSize)
            // Zero or a negative error code carries no audio; the loop reads again until a stop.
            if (read <= 0) continue
            buffer.limit(read)
            // Taken before the position moves, so it marks the start of this chunk: with 96000
            // bytes a second, a chunk read after 192000 bytes is stamped 2 s.
            val timestamp = Rational(positionBytes, RecordingParams.oneSecondsBytes.toLong())
            positionBytes += read
            addSamples(mic.id, SimpleAudioSamplesHolder(timestamp, buffer))
        }
        record.stop()
        record.release()
        echoCanceler?.release()
    }

    companion object {
        @JvmStatic
        fun startThread(
            encoder: AudioEncoderThread.Encoder,
            listener: AudioEncoderThread.EncoderListener,
            sources: List<AudioEncodeSourceParams>
        ): AudioEncoderThread = EncoderHandlerThreadAudio(encoder, listener, sources).also { it.start() }
    }
}
