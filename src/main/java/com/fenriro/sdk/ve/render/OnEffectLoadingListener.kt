package com.fenriro.sdk.ve.render

/**
 * Listener for track effect loading
 */
interface OnEffectLoadingListener {
    /**
     * Called when effect loading started.
     *
     * @param effectId effect ID
     */
    fun onEffectLoadingStart(effectId: String)

    /**
     * Called when effect is loaded.
     *
     * @param effectId effect ID
     */
    fun onEffectLoaded(effectId: String)
}
