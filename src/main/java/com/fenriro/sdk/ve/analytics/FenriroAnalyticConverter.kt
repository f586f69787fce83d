/*
 * Adds camera effects from the saved session to the base export map, and handles the editor-opened
 * event by reporting its entry point. All other events give an empty map. The SDK info is merged
 * last, so its keys win over the custom keys.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.license.buildVideoEditorSdkInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider

class FenriroAnalyticConverter internal constructor(
    private val sessionSerializer: SessionSerializer,
    aspectsProvider: AspectsProvider
) :
    BaseInternalAnalyticsConverter(aspectsProvider) {

    companion object {
        private const val KEY_CAMERA_EFFECTS = "camera_effects"
        private const val KEY_ENTRY_POINT = "entry_point"
    }

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        // A var, because the editor-opened branch replaces the empty base result with the SDK
        // info.
        var sdk = super.convert(event)
        val custom = when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> {
                mapOf(KEY_CAMERA_EFFECTS to sessionSerializer.deserializeCameraEffects().toSet())
            }
            is FlowInternalAnalyticsEvent.VideoEditorOpened -> {
                // The base converter has no data for this event, so the SDK info is taken directly
                sdk = buildVideoEditorSdkInfo()
                // The entry point is reported as its lower-cased enum name.
                mapOf(KEY_ENTRY_POINT to event.entryPoint.name.lowercase())
            }
            else -> return mapOf()
        }
        // custom is on the left, so any sdk key with the same name overrides it.
        return custom + sdk
    }

}
