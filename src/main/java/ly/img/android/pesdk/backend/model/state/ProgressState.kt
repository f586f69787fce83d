/*
 * Tracks loading and export in volatile fields that only the notify methods set. Each method sets
 * its field before it dispatches its event, so listeners read the new value.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** Whether the editor is loading its source or exporting, and how far the export is. */
open class ProgressState : BrivatixState() {

    @Volatile
    var isExportRunning = false
        private set

    @Volatile
    var isLoading = false
        private set

    /** The export's progress from 0 to 1. */
    @Volatile
    var exportProgress = 0f
        private set

    fun notifyLoadingStart() {
        isLoading = true
        dispatchEvent(Event.LOADING_START)
    }

    fun notifyLoadingFinish() {
        isLoading = false
        dispatchEvent(Event.LOADING_FINISH)
    }

    /**
     * Progress resets to 0 so a new export never starts out showing the previous export's end
     * value.
     */
    fun notifyExportStart() {
        isExportRunning = true
        exportProgress = 0f
        dispatchEvent(Event.EXPORT_START)
    }

    /**
     * Stored as passed, with no clamping to 0..1.
     */
    fun notifyExportProgress(progress: Float) {
        exportProgress = progress
        dispatchEvent(Event.EXPORT_PROGRESS)
    }

    fun notifyExportFinish() {
        isExportRunning = false
        // Forced to 1 even if the last progress report was lower.
        exportProgress = 1f
        dispatchEvent(Event.EXPORT_FINISH)
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "ProgressState"
        const val LOADING_START = "$CLASS.LOADING_START"
        const val LOADING_FINISH = "$CLASS.LOADING_FINISH"
        const val EXPORT_START = "$CLASS.EXPORT_START"
        const val EXPORT_PROGRESS = "$CLASS.EXPORT_PROGRESS"
        const val EXPORT_FINISH = "$CLASS.EXPORT_FINISH"
    }
}
