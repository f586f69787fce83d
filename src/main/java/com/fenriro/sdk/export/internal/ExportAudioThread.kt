/*
 * Decodes the given audio effects on its own thread and pushes each decoded buffer straight into
 * the encoder; when decoding returns, whether finished or stopped, it closes the encoder and
 * notifies the listener.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.ContinuousAudioDecodeWork
import com.fenriro.sdk.ve.media.TrackAudioFormatter
import java.nio.Buffer

internal class ExportAudioThread(
    context: Context,
    audios: List<MusicEffect>,
    internal val encoder: AudioEncoderThread.Encoder,
    private val listener: AudioEncoderThread.EncoderListener,
    internal val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap(),
) : Thread("ExportAudioThread"), AudioEncoderThread {

    private val decodeWork: ContinuousAudioDecodeWork by lazy {
        // Lazy, so the decode work is built on first use by run or requestStop. Each buffer is
        // rewound so the encoder reads from its start, stamped in nanoseconds from its seconds
        // timestamp, and released once encoded.
        ContinuousAudioDecodeWork(
            context = context,
            audios = audios,
            onNewData = { buffer ->
                (buffer.buffer as Buffer).rewind()
                encoder.processBuffer(
                    buffer.buffer,
                    CoreTimeUtils.second2nano(buffer.timestampSec.toDouble())
                )
                buffer.release()
            },
            audioFormatters = audioFormatters
        )
    }

    override fun getSender(): AudioDataSender? = null

    override fun requestStop() {
        decodeWork.requestStop()
    }

    override fun run() {
        decodeWork.decode()

        encoder.stopEncoding()
        listener.onAudioEncodingFinished()
    }
}
