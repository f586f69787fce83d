package com.fenriro.sdk.core.license

import android.os.Looper
import com.fenriro.sdk.x_license_utils.LicenseManager
import com.fenriro.sdk.x_license_utils.LicenseStatus
import org.robolectric.Shadows.shadowOf

/**
 * Test code only: puts a granted licence behind FenriroLicenseManager's checks, which the licence
 * library stand-in never passes, and takes it away again.
 */
object TestLicense {

    private class Granted(private val json: String, private val status: LicenseStatus) : LicenseManager() {
        override fun getJson(): String = json
        override fun isExpired(): LicenseStatus = status
    }

    /** [status] EXPIRED puts a known licence whose state check refuses. */
    fun install(json: String, status: LicenseStatus = LicenseStatus.VALID) {
        set("licenseManager", Granted(json, status))
        set("licenseValue", LicenseJsonParser.parse(json))
        set("sessionLicenseState", null)
        FenriroLicenseManager.token = "test-token"
    }

    fun reset() {
        set("licenseManager", null)
        set("licenseValue", null)
        set("sessionLicenseState", null)
    }

    /** Asks getLicenseState and waits for its answer on the main thread. */
    fun state(): Boolean {
        var state: Boolean? = null
        FenriroLicenseManager.getLicenseState { state = it }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            state?.let { return it }
            Thread.sleep(10)
        }
        error("no licence state")
    }

    private fun set(name: String, value: Any?) {
        FenriroLicenseManager::class.java.getDeclaredField(name).apply { isAccessible = true }
            .set(null, value)
    }
}
