/*
 * Supplies aspect settings; AspectsData defaults to the first entry, so an empty list throws.
 */
package com.fenriro.sdk.ve.data.aspect

interface AspectsProvider {

    data class AspectsData(
        val allAspects: List<AspectSettings>,
        val default: AspectSettings = allAspects.first(),
    )

    var availableAspects: List<AspectSettings>

    fun provide(): AspectsData
}
