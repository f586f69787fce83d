/*
 * Builds an AAC-LC audio encoder at 128,000 bit/s that matches a source format's sample rate and
 * channel count. It falls back to 44,100 Hz and two channels for keys the source lacks. The
 * returned codec is configured for encoding but not started, so the caller must call start.
 */
package ly.img.android.pesdk.backend.utils

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat

/** Helpers for the platform's media codecs. */
object MediaUtils {
    object Audio {
        /** An AAC encoder configured for the sample rate and channels of the given (source) format. */
        @JvmStatic
        fun configureMatchingEncoderFor(source: MediaFormat): MediaCodec {
            // For example, a source with 48,000 Hz and no channel key gives a 48,000 Hz stereo
            // encoder.
            val sampleRate = if (source.containsKey(MediaFormat.KEY_SAMPLE_RATE)) source.getInteger(MediaFormat.KEY_SAMPLE_RATE) else 44100
            val channels = if (source.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) source.getInteger(MediaFormat.KEY_CHANNEL_COUNT) else 2
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 128_000)
            }
            return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
        }
    }
}
