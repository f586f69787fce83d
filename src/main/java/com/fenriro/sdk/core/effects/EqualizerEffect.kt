package com.fenriro.sdk.core.effects

/**
 * A voice effect for a music track: the FFmpeg audio filter graph that changes the sound.
 */
interface EqualizerEffect {
    val filterGraph: String
}
