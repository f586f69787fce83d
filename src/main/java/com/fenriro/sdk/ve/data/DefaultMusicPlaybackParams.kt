package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.data.MusicPlaybackParams

/**
 * Music shorter than its effect loops to the effect's length.
 */
class DefaultMusicPlaybackParams : MusicPlaybackParams {
    override val shouldLoopPlayback: Boolean = true
}
