package com.fenriro.sdk.veui.ui.interaction

/**
 * Callback for receiving information when an interaction is ready to use
 */
interface OnInteractionReadyListener {
    /**
     * Called when the interaction becomes ready or stops being ready.
     *
     * @param isReady true if the interaction is ready, false if it's not.
     */
    fun onInteractionReady(isReady: Boolean)
}
