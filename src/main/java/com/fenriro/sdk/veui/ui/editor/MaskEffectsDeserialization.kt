/*
 * Restores saved effects once two things have happened, in either order: the mask data has been
 * emitted and setEffects has supplied a list; each path calls checkForCompletion, which converts,
 * registers and stores the effects, then emits an Event.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

internal class MaskEffectsDeserialization(private val viewModel: EditorViewModel) :
    MediatorLiveData<Event<Unit>>() {

    init {
        addSource(viewModel.arEffectHandler.arMasksData) {
            isMasksLoaded = true
            checkForCompletion()
        }
    }

    private var effectsToRestore: List<SerializableEffectParams>? = null
    internal var isMasksLoaded = false

    internal fun checkForCompletion() {
        if (isMasksLoaded && effectsToRestore != null) {
            val createdEffects = effectsToRestore!!
                .mapNotNull {
                    // Each element must be a SerializableTimedEffectParams or the cast throws;
                    // conversions returning null are dropped.
                    viewModel.convertToTypedEffect(it as SerializableTimedEffectParams)
                }
            createdEffects.forEach { effect ->
                viewModel.actionEffectsHelper?.put(effect.drawable, effect.drawable.type)
            }
            viewModel.effectsRepository.addEffects(createdEffects)
            // Cleared so a later mask emission does not add the same effects again.
            effectsToRestore = null
            this.value = Event(Unit)
        }
    }

    fun setEffects(effects: List<SerializableEffectParams>) {
        effectsToRestore = effects
        checkForCompletion()
    }
}
