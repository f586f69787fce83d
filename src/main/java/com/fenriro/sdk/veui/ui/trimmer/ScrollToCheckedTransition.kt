/*
 * Scrolls the transitions list to the first transition whose checked flag is set, using indices in
 * the given list as adapter positions.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

internal class ScrollToCheckedTransition(
    private val fragment: VideoTrimmerFragment,
    private val transitions: List<CheckableData<TransitionEffectProvider<EffectDrawable>>>
) : Function0<Unit> {
    override fun invoke() {
        // When no entry is checked, indexOfFirst yields -1, and that value is passed to
        // scrollToPosition.
        fragment.binding.trimmerTransitionsRecyclerView.scrollToPosition(transitions.indexOfFirst { it.checked })
    }
}
