package com.fenriro.sdk.core.encoding

import android.net.Uri

/**
 * Params used to configure 1 or more audio sources of audio data that should be used for audio encoding:
 * - [AudioEncodeSourceParams.Mic] -- used for recording audio data from microphone.
 * - [AudioEncodeSourceParams.BufferAudio] -- used for accepting externally provided audio data.
 *
 * [extraAudioSourceUri] -- Uri to audio resource to be used as external sound source.
 */
data class AudioEncodeData(
    val sources: List<AudioEncodeSourceParams>,
    val extraAudioSourceUri: Uri,
) {

    init {
        // At most one microphone source is allowed; any number of buffer sources may be added
        // alongside it.
        require(sources.count { it.isMicUsed() } <= 1)
    }

    /**
     * Null when no microphone source is configured.
     */
    val micAudioSource: AudioEncodeSourceParams.Mic?
        get() = sources.firstOrNull { it.isMicUsed() } as? AudioEncodeSourceParams.Mic

    fun isEmpty(): Boolean = sources.isEmpty()

    companion object {
        /**
         * Use 1 [AudioEncodeSourceParams.BufferAudio] audio source.
         */
        @JvmStatic
        fun getSingleBufferSource(extraAudioSourceUri: Uri): AudioEncodeData {
            return AudioEncodeData(listOf(AudioEncodeSourceParams.BufferAudio()), extraAudioSourceUri)
        }

        @JvmStatic
        val empty: AudioEncodeData
            get() {
                // A new instance is built on each access; it has no sources, so isEmpty() returns
                // true.
                return AudioEncodeData(listOf(), Uri.EMPTY)
            }
    }
}
