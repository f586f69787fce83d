/*
 * Defines the messages passed to the video player: each pairs a decoder worker with its decoded
 * data, and a draw-frame message also carries an initial presentation time in microseconds.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker

internal sealed class PlayerMessage {

    abstract val worker: VideoDecoderWorker

    abstract val data: DecodedData

    data class SendDecodedData(
        override val worker: VideoDecoderWorker,
        override val data: DecodedData
    ) : PlayerMessage()

    data class SendDrawFrame(
        override val worker: VideoDecoderWorker,
        override val data: DecodedData,

        val initialPresentationTimeUs: Long
    ) : PlayerMessage()
}
