package com.fenriro.sdk.core.data

/** How music effects play; looping repeats a short track to the effect's length. */
interface MusicPlaybackParams {
    val shouldLoopPlayback: Boolean
}
