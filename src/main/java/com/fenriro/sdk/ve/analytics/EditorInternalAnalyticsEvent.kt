/*
 * Analytics events from the editor; ExportFinished carries info for each exported video and
 * whether the export succeeded.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.data.VideoInfo

internal sealed class EditorInternalAnalyticsEvent : InternalAnalyticsEvent {
    internal data class ExportFinished(val info: List<VideoInfo>, val exportSuccess: Boolean) : EditorInternalAnalyticsEvent()
}
