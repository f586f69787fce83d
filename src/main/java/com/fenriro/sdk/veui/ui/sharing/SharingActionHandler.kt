/*
 * Defines how the sharing screen exits: going back, or closing with an optional successful export
 * result.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import com.fenriro.sdk.export.data.ExportResult

internal interface SharingActionHandler {
    fun onBack(activity: Activity)

    fun onClose(activity: Activity, success: ExportResult.Success? = null)
}
