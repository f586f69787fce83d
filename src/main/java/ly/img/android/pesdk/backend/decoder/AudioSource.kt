package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import ly.img.android.BRIVATIX

/** The audio track of a media file (a video's sound or an audio file). */
class AudioSource private constructor(val uri: Uri) {

    /** The format of the audio track as the platform's extractor reports it. */
    class FormatInfo(val native: MediaFormat, val trackIndex: Int) {
        val sampleRate: Int
            get() = native.getInteger(MediaFormat.KEY_SAMPLE_RATE)

        val channelCount: Int
            get() = native.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

        val durationInNanoseconds: Long
            get() = if (native.containsKey(MediaFormat.KEY_DURATION)) native.getLong(MediaFormat.KEY_DURATION) * 1000 else 0L
    }

    @Volatile
    private var formatInfo: FormatInfo? = null

    /** An extractor on the file, or null if it can't be opened. */
    fun openExtractor(): MediaExtractor? = try {
        MediaExtractor().apply { setDataSource(BRIVATIX.getAppContext(), uri, null) }
    } catch (e: Exception) {
        null
    }

    /** The format of the first audio track, or null if the source has none. */
    fun fetchFormatInfo(): FormatInfo? {
        formatInfo?.let { return it }
        val extractor = openExtractor() ?: return null
        try {
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    return FormatInfo(format, track).also { formatInfo = it }
                }
            }
            return null
        } finally {
            extractor.release()
        }
    }

    override fun equals(other: Any?): Boolean = other is AudioSource && other.uri == uri

    override fun hashCode(): Int = uri.hashCode()

    companion object {
        @JvmStatic
        fun create(uri: Uri): AudioSource = AudioSource(uri)

        /** The sound of the video. */
        @JvmStatic
        fun create(video: VideoSource): AudioSource = AudioSource(video.uri)
    }
}
