/*
 * Two implementations choose the AV player's audio sink, AudioTrack or Oboe; each provide call
 * constructs a new output rather than reusing one.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

/** Makes an audio output for each player. */
internal fun interface AVPlayerAudioOutputProvider {
    fun provide(): AVPlayerAudioOutput
}

internal class AudioTrackOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = AudioTrackOutput()
}

internal class OboeAudioOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = OboeAudioOutput()
}
