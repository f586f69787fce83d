/*
 * Steps of a download dialog: started, progress updates with an integer value, then closed.
 */
package com.fenriro.sdk.veui.ui.autocut

sealed class DownloadingDialogState {
    object Started : DownloadingDialogState()
    data class Progress(val progress: Int) : DownloadingDialogState()
    object Close : DownloadingDialogState()
}
