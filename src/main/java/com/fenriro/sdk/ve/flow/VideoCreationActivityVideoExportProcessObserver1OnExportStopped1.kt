package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState
import com.fenriro.sdk.veui.ui.OnExportHandler

/**
 * Notifies [fragment] that the export stopped when the previous state was a video export.
 */
internal class VideoCreationActivityVideoExportProcessObserver1OnExportStopped1(
    val prevState: ViewState,
    val fragment: OnExportHandler?
) : () -> Unit {

    override fun invoke() {
        // Only a video export stop is reported; fragment may be null, then nothing is notified.
        if (prevState is ViewState.ExportVideo) {
            fragment?.onExportStopped()
        }
    }
}
