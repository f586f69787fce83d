/*
 * Keeps process-wide license state in a singleton. initialize builds a LicenseManager from a token
 * once, parses its JSON into a License and then sends an init analytics event. getLicense, and
 * everything that calls it, throws until that parse has succeeded. The expiry status is cached
 * after its first non-null lookup. Analytics events go out only when the license allows them.
 */
package com.fenriro.sdk.core.license

import android.util.Log
import com.fenriro.sdk.x_license_utils.Informer
import com.fenriro.sdk.x_license_utils.LicenseManager
import com.fenriro.sdk.x_license_utils.LicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object FenriroLicenseManager: AnalyticsSender {
    private const val EVENT_INIT = "init"
    const val ERR_MESSAGE_LICENSE_INVALID = "Your license has been revoked or expired. Please contact Acme https://acme.example/faq/kb-tickets/new"

    private const val TAG = "FenriroLicenseManager"
    private var licenseValue: License? = null

    /**
     * The parsed license; throws like getLicense() until initialize has parsed one.
     */
    val license: License
        @JvmName("requireLicense") get() = getLicense()

    /**
     * This is filled on the first check and reused afterwards. While licenseManager is null it
     * stays null, so the next call asks again.
     */
    private var sessionLicenseState: LicenseStatus? = null


    /**
     * Reading this before a successful initialize throws UninitializedPropertyAccessException.
     */
    lateinit var token: String

    @Volatile
    private var licenseManager: LicenseManager? = null

    /**
     * A failure to load the library is logged and not rethrown, so the object still initializes.
     */
    init {
        try {
            System.loadLibrary("bnb_license_utils")
        } catch (t: Throwable) {
            Log.e(TAG, "Cannot load license library", t)
        }
    }

    @JvmStatic
    @Synchronized
    fun getLicenseState(callback: LicenseStateCallback) {
        // The lock covers only launching the coroutine. The expiry check runs on the default
        // dispatcher and the callback runs on the main thread.
        GlobalScope.launch {
            if (sessionLicenseState == null) {
                sessionLicenseState = licenseManager?.isExpired()
            }
            withContext(Dispatchers.Main) {
                callback.onLicenseState(sessionLicenseState == LicenseStatus.VALID)
            }
        }
    }

    private fun sendSkdInitializedEvent() {
        send(EVENT_INIT, buildVideoEditorSdkInfo().run { JSONObject(this).toString() })
    }

    @JvmStatic
    fun supportsPostProcessingEffect(effectId: Long): Boolean {
        return getLicense().postProcessingEffects.contains(effectId)
    }

    /**
     * Throws IllegalArgumentException with the usage text below while licenseValue is null.
     */
    fun getLicense(): License {
        return requireNotNull(licenseValue) {
            "Video Editor License is unknown!\n" +
                    "           Please initialize SDK\n" +
                    "            \n" +
                    "           val videoEditorSDK = FenriroVideoEditor.initilize(token)\n" +
                    "           \n" +
                    "           if (videoEditorSDK == null) {\n" +
                    "            // \u274c FAILED: license token is undefined or invalid\n" +
                    "           } else {\n" +
                    "                FenriroVideoEditor.getLicenseState { isValid ->\n" +
                    "                \tif(isValid) {\n" +
                    "                        // \u2705 License is active, all good\n" +
                    "                    } else {\n" +
                    "                     // \u274c License is either revoked or expired\n" +
                    "\t            }\n" +
                    "           }"
        }
    }

    @Synchronized
    fun initialize(token: String): Boolean {
        // Once a manager exists, later calls return true without using the new token.
        var isCreated = licenseManager != null
        
        if (isCreated) return true

        Log.d(TAG, "Init license")
        try {
            licenseManager = LicenseManager.create(token)
            this.token = token

            // A null JSON reaches the parser as an empty string.
            val json = licenseManager?.getJson().orEmpty()
            licenseValue = LicenseJsonParser.parse(json)
            // The license must be parsed first, because send reads collectAnalytics from it.
            sendSkdInitializedEvent()
            isCreated = true
        } catch (e: Exception) {
            Log.e(TAG, "Cannot create license. Please check your token or contact Acme support", e)
        }
        return isCreated
    }

    /**
     * Uses the same cache as getLicenseState, but runs in the caller's coroutine and returns the
     * result directly.
     */
    suspend fun isLicenseValid(): Boolean {
        if (sessionLicenseState == null) {
            sessionLicenseState = licenseManager?.isExpired()
        }
        return sessionLicenseState == LicenseStatus.VALID
    }

    override fun send(key: String, value: String) {
        if (getLicense().collectAnalytics) {
            Log.d(TAG, "Send event = $key, value = $value")
            Informer.sendEvent(licenseManager, key, value)
        }
    }
}
