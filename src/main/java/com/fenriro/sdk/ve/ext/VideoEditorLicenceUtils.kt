/*
 * Exposes the current license's export, playback and editor flags as static properties, read
 * afresh on every access.
 */
package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.license.FenriroLicenseManager

object VideoEditorLicenceUtils {
    @JvmStatic
    val supportsExportApi: Boolean
        get() = FenriroLicenseManager.license.supportsExportApi
    @JvmStatic
    val supportsPlaybackApi: Boolean
        get() = FenriroLicenseManager.license.supportsPlaybackApi
    @JvmStatic
    val supportsVeSdk: Boolean
        get() = FenriroLicenseManager.license.supportsVeSdk
}
