/*
 * Predicate object that keeps only effects whose isLocal() returns true.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.effects.CheckableArEffect

internal object LocalEffectFilter : (CheckableArEffect) -> Boolean {
    override fun invoke(effect: CheckableArEffect): Boolean {
        return effect.isLocal()
    }
}
