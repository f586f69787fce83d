package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.flow.ExportResultHandler

/**
 * Default export result handler: returns the export result to the calling screen and closes the activity.
 */
class DefaultExportResultHandler: ExportResultHandler {
    override fun doAction(activity: AppCompatActivity, success: ExportResult.Success?) {
        // When success is null no result is set, so the caller gets the default RESULT_CANCELED;
        // the activity finishes in both cases.
        success?.let {
            // Pass the export result back to the caller
            val resultIntent = Intent().apply {
                putExtra("EXTRA_EXPORTED_SUCCESS", it)
            }

            activity.setResult(Activity.RESULT_OK, resultIntent)
        }

        activity.finish()
    }
}
