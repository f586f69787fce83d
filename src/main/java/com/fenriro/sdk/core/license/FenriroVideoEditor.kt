/*
 * Public entry point: initialize returns an instance only when license initialization succeeds,
 * and getLicenseState forwards to the singleton manager.
 */
package com.fenriro.sdk.core.license

class FenriroVideoEditor private constructor(

) {
    fun getLicenseState(
        callback: LicenseStateCallback) = FenriroLicenseManager.getLicenseState(callback)

    companion object {
        fun initialize(token: String): FenriroVideoEditor? {
           return if (FenriroLicenseManager.initialize(token)) FenriroVideoEditor() else null
        }
    }

}
