/*
 * Declares a source of media samples that callers pull as raw bytes or into ByteBuffers, describe
 * by MediaFormat, and release when done.
 */
package ly.img.android.pesdk.backend.decoder

import java.nio.ByteBuffer

interface MediaSource {
  fun createSampleBuffer(): ByteBuffer?

  fun pullNextRawData(s: ((android.media.MediaCodec.BufferInfo, ByteArray) -> Unit)?): Boolean

  fun pullNextSampleData(byteBuffer: ByteBuffer?, bufferInfo: android.media.MediaCodec.BufferInfo?)

  fun getFormat(): android.media.MediaFormat

  fun release()
}
