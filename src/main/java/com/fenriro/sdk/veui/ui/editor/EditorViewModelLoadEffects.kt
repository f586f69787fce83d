package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.veui.ui.EffectsData

/** Loads AR mask, visual or time effects depending on the given effect type id */
private suspend fun EditorViewModel.loadEffectsBody(typeId: Int) {
    // Drop any earlier mask source first; re-adding the same LiveData with a new observer would
    // make MediatorLiveData throw.
    effectsData.removeSource(arEffectHandler.arMasksData)
    when (typeId) {
        1001 -> {
            val arData = arEffectHandler.arMasksData
            arData.observeForever(object : Observer<List<Effect>> {
                override fun onChanged(value: List<Effect>) {
                    // One-shot observer: only the first mask list fixes the display order.
                    arData.removeObserver(this)
                    // 1. sort effects, local ones first
                    val initialMasksOrder = value
                        .sortedByDescending { it.isLocal }
                        .map { it.title }
                    // 2. add source to fetch all next updates
                    var needScrollOnUpdate = true
                    // Later updates keep that first order, so reloaded masks do not jump around.
                    effectsData.addSource(arEffectHandler.arMasksData) { effects ->
                        val arEffectsData = sortWithOrder(effects, initialMasksOrder) { it.title }
                            .let {
                                EffectsData(it, needScrollOnUpdate)
                            }
                        effectsData.setValue(arEffectsData)
                        // Scroll the effects list only on the first update.
                        needScrollOnUpdate = false
                    }
                }
            })
        }

        // Visual and time effects come from already-started loads and never request a scroll.
        2001 -> effectsData.value =
            EffectsData(visualEffectsAsync.await(), false)

        2002 -> effectsData.value =
            EffectsData(timeEffectsAsync.await(), false)
    }
}
