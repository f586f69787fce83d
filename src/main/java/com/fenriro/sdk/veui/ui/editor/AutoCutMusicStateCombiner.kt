/*
 * Rebuilds each track with the same download state and track, recomputing only its playing flag,
 * which is true just when the download is Done and auto-cut playback is on.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

internal class AutoCutMusicStateCombiner {
    operator fun invoke(tracksList: List<AutoCutTrackWithState>, autoCutPlaying: Boolean): List<AutoCutTrackWithState> {
        return tracksList.map {
            // With autoCutPlaying true, a track still downloading gets false and a Done track gets
            // true; with false, every track gets false.
            AutoCutTrackWithState(
                it.downloadingState,
                it.downloadingState is AutoCutDownloadState.Done && autoCutPlaying,
                it.autoCutTrack
            )
        }
    }

}
