package com.fenriro.sdk.playback

/** The engine under the player: ExoPlayer, or the SDK's own decoders (AV). */
enum class PlayerType {
    EXO,
    AV
}
