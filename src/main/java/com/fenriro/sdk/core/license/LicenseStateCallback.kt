package com.fenriro.sdk.core.license

/**
 * Receives, on the main thread, whether the license is valid.
 */
fun interface LicenseStateCallback {
    fun onLicenseState(isValid: Boolean)
}
