package com.fenriro.sdk.ve.render

/**
 * Listener for track effect loading
 */
interface OnEffectLoadingListener {
    /**
     * Called when effect loading started.
     *
     * @param effectPath effect path
     */
    fun onEffectLoadingStart(effectPath: String)

    /**
     * Called when effect is loaded.
     *
     * @param effectPath effect path
     */
    fun onEffectLoaded(effectPath: String)
}
