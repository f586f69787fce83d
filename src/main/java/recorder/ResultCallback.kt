package recorder

import io.flutter.plugin.common.MethodChannel
import permissions.PermissionResultCallback

/**
 * Forwards the outcome of a permission request to the pending Flutter result.
 */
class ResultCallback(val result: MethodChannel.Result) :

    PermissionResultCallback {
    /**
     * Replies to the pending Flutter call with the grant outcome; a Flutter result must be
     * answered only once.
     */
    override fun onResult(granted: Boolean) {
        result.success(granted)
    }
}
