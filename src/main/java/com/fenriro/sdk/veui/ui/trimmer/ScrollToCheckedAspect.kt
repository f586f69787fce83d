/*
 * Scrolls the aspect list to the first aspect setting marked as checked.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.aspect.AspectSettings

internal class ScrollToCheckedAspect(private val fragment: VideoTrimmerFragment, private val aspects: List<CheckableData<AspectSettings>>) : Function0<Unit> {
    override fun invoke() {
        // When no entry is checked, indexOfFirst yields -1, and that value is passed to
        // scrollToPosition.
        fragment.binding.trimmerAspectsRecyclerView.scrollToPosition(aspects.indexOfFirst { it.checked })
    }
}
