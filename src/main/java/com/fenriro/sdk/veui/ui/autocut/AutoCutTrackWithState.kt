/*
 * Pairs an auto-cut track with its download state and whether it is playing.
 */
package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack

internal data class AutoCutTrackWithState(
        val downloadingState: AutoCutDownloadState,
        val isPlaying: Boolean,
        val autoCutTrack: AutoCutTrack
)
