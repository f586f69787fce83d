/*
 * Callback that republishes incoming AR effects to the masks LiveData, reordered by a list of
 * names fixed at construction.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

internal class MaskEffectsUpdater(
        private val masksData: MediatorLiveData<List<CheckableArEffect>>,
        private val initialMasksOrder: List<String>
) : (List<CheckableArEffect>) -> Unit {
    /**
     * Assigns value directly, so it must be called on the main thread.
     */
    override fun invoke(arEffects: List<CheckableArEffect>) {
        // sort effects by the initial masks order, matched by effect name
        masksData.value = arEffects.sortWithOrder(initialMasksOrder) { it.arEffect.name }
    }
}
