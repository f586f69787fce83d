/*
 * Provides the default SharingActionHandler, which finishes the given activity on back and on
 * close, and returns the export result to the caller through setResult only when close receives a
 * success.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import android.content.Intent
import com.fenriro.sdk.export.data.ExportResult

internal fun SharingActionHandler(): SharingActionHandler =
    object : SharingActionHandler {
        override fun onBack(activity: Activity) {
            activity.finish()
        }

        override fun onClose(activity: Activity, success: ExportResult.Success?) {
            // Without a success no result is set here, so the caller gets RESULT_CANCELED unless
            // it was set elsewhere.
            if (success == null) {
                activity.finish()
            } else {
                val intent = Intent().apply {
                    putExtra("EXTRA_EXPORTED_SUCCESS", success)
                }
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }
