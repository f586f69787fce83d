/*
 * Answers a pending callback with a runtime permission outcome, only for request code 1001; other
 * codes return false so other listeners can handle them.
 */
package app.permissions

import recorder.ResultCallback

import android.app.Activity
import android.content.pm.PackageManager

import io.flutter.plugin.common.PluginRegistry

class PermissionResultHandler : PluginRegistry.RequestPermissionsResultListener {
    @JvmField
    var pendingResult: ResultCallback? = null
    @JvmField
    var activity: Activity? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        val REQUEST_CODE = 1001
        if (requestCode == REQUEST_CODE && pendingResult != null) {
            // An empty grantResults reports false, and only the first permission's grant is
            // checked.
            pendingResult!!.result.success(
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            )
            // Cleared so that a later result with the same code returns false.
            pendingResult = null
            return true
        }
        return false
    }
}
