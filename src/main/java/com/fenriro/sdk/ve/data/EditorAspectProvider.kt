/*
 * Supplies the editor's aspect choices, a source-based Original plus four fixed presets, and
 * offers the first listed entry as the default.
 */
package com.fenriro.sdk.ve.data

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider

class EditorAspectProvider : AspectsProvider {

    override var availableAspects: List<AspectSettings> = listOf(
        EditorAspectSettings.Original(),
        EditorAspectSettings._16_9,
        EditorAspectSettings._9_16,
        EditorAspectSettings._4_3,
        EditorAspectSettings._4_5,
    )

    /**
     * first() throws if availableAspects has been reassigned to an empty list.
     */
    override fun provide() = AspectsProvider.AspectsData(availableAspects, availableAspects.first())
}
