/*
 * Models the outcome of an export. Success carries the videos, bundle and preview, while failure
 * carries an optional throwable.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle

sealed class ExportFlowState {
    data class Success(
        val videoList: List<ExportedVideo>,
        val exportBundle: Bundle,
        val preview: ExportedPreview
    ) : ExportFlowState()

    data class Failure(
        val exportedTaskException: Throwable?
    ) : ExportFlowState()
}
