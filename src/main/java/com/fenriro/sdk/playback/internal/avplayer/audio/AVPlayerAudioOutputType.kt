package com.fenriro.sdk.playback.internal.avplayer.audio

/** Where the AV player's audio goes: Android's AudioTrack or the native Oboe stream. */
enum class AVPlayerAudioOutputType {
    AUDIO_TRACK,
    OBOE
}
