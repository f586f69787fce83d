/*
 * Answers the effect player's action, activation and recording-start hooks with the same command
 * list, one call to the scan method, whatever the params.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Provides scan action
 */
class ScannerActionDataProvider(override val effectInfo: ArEffectInfo) : EffectPlayerActionDataProvider() {
    companion object {
        const val EFFECT_NAME = "XYScanner"
        private const val METHOD_SCAN = "runScan()"
    }
    /**
     * Built once without locking and shared by all three hooks.
     */
    private val scanAction by lazy(LazyThreadSafetyMode.NONE) { listOf(METHOD_SCAN) }
    override fun doAction(params: ArEffectActionParams): List<String> = scanAction
    override fun doOnActivate(params: ArEffectActionParams): List<String> = scanAction
    override fun doOnStartRecording(params: ArEffectActionParams): List<String> = scanAction
}
