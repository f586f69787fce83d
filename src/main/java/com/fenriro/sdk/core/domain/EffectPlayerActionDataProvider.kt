/*
 * Base class for effect-specific hooks, where each hook takes ArEffectActionParams (defaulting to
 * Empty) and returns strings shaped as function calls. Subclasses override the hooks they need,
 * and @CallSuper requires each override to call the base version.
 */
package com.fenriro.sdk.core.domain

import androidx.annotation.CallSuper

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Contains special functions for each effect that can be called.
 */
abstract class EffectPlayerActionDataProvider {

    abstract val effectInfo: ArEffectInfo

    @CallSuper
    open fun doAction(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String> =
            emptyList()

    /**
     * By default, activation yields stopMusic() and hideInteractive(). Overrides that call super
     * can add their own entries.
     */
    @CallSuper
    open fun doOnActivate(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String> =
            listOf("stopMusic()", "hideInteractive()")

    @CallSuper
    open fun doOnStartRecording(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String> =
            emptyList()

    @CallSuper
    open fun doOnStopRecording(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String> =
            emptyList()
}
