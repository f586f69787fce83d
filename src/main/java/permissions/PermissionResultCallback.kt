package permissions

/** Takes the outcome of a permission request. */
interface PermissionResultCallback {
    fun onResult(granted: Boolean)
}
