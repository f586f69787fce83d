/*
 * Wraps a MediaCodec audio encoder that MediaUtils picks to match the given MediaFormat, and
 * passes each buffer call straight through to it. The encoder is created once in init and is kept
 * together with its format.
 */
package ly.img.android.pesdk.backend.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.utils.MediaUtils

class AudioCodec(format: MediaFormat) {
  /**
   * When the source reports no format info, an empty MediaFormat goes to the encoder lookup
   * instead.
   */
  constructor(source: AudioSource) : this(source.fetchFormatInfo()?.native ?: MediaFormat())

  val format: MediaFormat
  val native: MediaCodec


  init {
    this.format = format
    native = MediaUtils.Audio.configureMatchingEncoderFor(format)
  }

  fun dequeueInputBuffer(timeoutUs: Long) = native.dequeueInputBuffer(timeoutUs)
  fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long) = native.dequeueOutputBuffer(info, timeoutUs)
  fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) = native.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
  fun release() = native.release()
  fun releaseOutputBuffer(index: Int, render: Boolean) = native.releaseOutputBuffer(index, render)
  fun signalEndOfInputStream() = native.signalEndOfInputStream()
  fun start() = native.start()
  fun stop() = native.stop()
}
