package ly.img.android.pesdk.backend.model

import android.media.MediaMetadataRetriever
import ly.img.android.BRIVATIX
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset

/** The audio track laid over a video: its source and what its metadata tells about it. */
class AudioOverlay(val audioTrackAsset: AudioTrackAsset) {

    val audioSource: AudioSource
        get() = audioTrackAsset.getAudioSource()

    /** The title the file's metadata names, or null. */
    fun fetchTitle(): String? = readMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)

    /** The artist the file's metadata names, or null. */
    fun fetchArtist(): String? = readMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)

    private fun readMetadata(key: Int): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(BRIVATIX.getAppContext(), audioTrackAsset.uri)
            retriever.extractMetadata(key)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    override fun equals(other: Any?) = other is AudioOverlay && other.audioTrackAsset == audioTrackAsset

    override fun hashCode() = audioTrackAsset.hashCode()
}
