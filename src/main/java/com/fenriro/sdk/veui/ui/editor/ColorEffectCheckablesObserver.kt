/*
 * Observer that stores the newest list of checkable color effects in a shared ref, then calls
 * EditorViewModel.updateColorEffectData to merge it with the last restored color into the
 * mediator.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import kotlin.jvm.internal.Ref

internal class ColorEffectCheckablesObserver(
    private val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    private val lastRestoredColor: Ref.ObjectRef<String?>,
    private val model: EditorViewModel,
    private val mediator: MediatorLiveData<List<CheckableArEffect>>
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(list: List<CheckableArEffect>) {
        // Stored before the update call so the merge reads the new list.
        lastCheckableColors.element = list
        EditorViewModel.updateColorEffectData(
            lastCheckableColors,
            lastRestoredColor,
            model,
            mediator
        )
    }
}
