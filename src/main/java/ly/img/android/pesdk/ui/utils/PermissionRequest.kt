package ly.img.android.pesdk.ui.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import ly.img.android.pesdk.ui.activity.ResultDelegator

/**
 * Asks for the permissions a screen needs before it starts. The activity that gets the answer
 * hands it to [onRequestPermissionsResult].
 */
object PermissionRequest {

    @JvmField
    val NEEDED_PREVIEW_PERMISSIONS_AND_FINE_LOCATION = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

    private const val PERMISSION_REQUEST_CODE = 0x4242

    interface Response {
        fun permissionGranted()
        fun permissionDenied()
    }

    private var pending: Response? = null

    /** Calls the response at once if the permissions are held, else asks for the missing ones. */
    @JvmStatic
    fun getPermission(delegator: ResultDelegator, permissions: Array<String>, response: Response) {
        val context = delegator.context
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            response.permissionGranted()
        } else {
            pending = response
            delegator.requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) return
        val response = pending ?: return
        pending = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            response.permissionGranted()
        } else {
            response.permissionDenied()
        }
    }
}
