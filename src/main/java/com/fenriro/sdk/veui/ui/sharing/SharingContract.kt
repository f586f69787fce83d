/*
 * Builds the intent that hands an exported video to another app through the Activity Result API.
 * The caller supplies a SharingData, and the launched app's result is ignored.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

internal class SharingContract : ActivityResultContract<SharingData, Unit>() {
    override fun createIntent(context: Context, input: SharingData) = Intent().apply {
        action = input.action
        if (input.appId != null) {
            putExtra("com.facebook.platform.extra.APPLICATION_ID", input.appId)
        }
        setDataAndType(input.dataUri, "video/mp4")
        // Assigning replaces all flags, leaving only the read grant on the data Uri.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }

    override fun parseResult(resultCode: Int, intent: Intent?) {
        // nothing to parse
    }
}
