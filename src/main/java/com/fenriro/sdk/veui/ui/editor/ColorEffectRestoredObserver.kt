/*
 * Twin of the checkable-list observer: it stores the last restored color from an event, then runs
 * the same merge, so both observers feed one pair of refs.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.Event
import kotlin.jvm.internal.Ref

internal class ColorEffectRestoredObserver(
    private val lastRestoredColor: Ref.ObjectRef<String?>,
    private val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    private val model: EditorViewModel,
    private val mediator: MediatorLiveData<List<CheckableArEffect>>
) : (Event<String>) -> Unit {
    override fun invoke(event: Event<String>) {
        // The value from contentIfNotHandled goes into a nullable ref, so the merge may see null
        // here.
        lastRestoredColor.element = event.contentIfNotHandled
        EditorViewModel.updateColorEffectData(
            lastCheckableColors,
            lastRestoredColor,
            model,
            mediator
        )
    }
}
