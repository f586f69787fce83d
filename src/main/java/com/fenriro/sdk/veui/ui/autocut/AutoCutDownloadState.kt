/*
 * Download stage of a track; only InProgress swaps the play/stop button for a progress view.
 */
package com.fenriro.sdk.veui.ui.autocut

internal sealed class AutoCutDownloadState {
    object Default : AutoCutDownloadState()
    object InProgress : AutoCutDownloadState()
    object Done : AutoCutDownloadState()
}
