package com.fenriro.sdk.core

/**
 * [OnEffectActivatedListener] is invoked when an effect is activated
 */
interface OnEffectActivatedListener {
    /**
     * Is called when an effect is activated
     */
    fun onEffectActivated(effectPath: String)
}
