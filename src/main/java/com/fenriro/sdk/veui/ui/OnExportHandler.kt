package com.fenriro.sdk.veui.ui

/**
 * Callback surface for video export lifecycle events.
 */
interface OnExportHandler {
    /**
     * Called when video export is started.
     */
    fun onExportStarted()

    /**
     * Called when video export is stopped.
     */
    fun onExportStopped(isForce: Boolean = false)

    /**
     * Called when video export is finished.
     */
    fun onExportFinished()
}
