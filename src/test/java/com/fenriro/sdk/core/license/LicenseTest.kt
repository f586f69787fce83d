/*
 * Tests the licence manager before and after a licence is installed, then the JSON parser on its
 * own. The first test checks that the token alone gives no licence: no license object, false state
 * and an invalid check. It then installs JSON through TestLicense and reads each flag back. The
 * licence manager's fields are static, so every test clears them in tearDown.
 */
package com.fenriro.sdk.core.license

import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The licence the SDK starts with, refused by the library, then granted behind the checks. */
@RunWith(RobolectricTestRunner::class)
class LicenseTest {

    /**
     * Without this reset, the licence installed by one test would remain for later tests in the
     * same JVM.
     */
    @After
    fun tearDown() = TestLicense.reset()

    @Test
    fun tokenIsRefusedThenFlagsComeFromTheGrantedLicence() {
        assertNull(FenriroVideoEditor.initialize("client-token"))
        assertThrows(IllegalArgumentException::class.java) { FenriroLicenseManager.license }
        assertFalse(TestLicense.state())
        assertFalse(runBlocking { FenriroLicenseManager.isLicenseValid() })

        // Effect 201 is listed twice; the licence keeps it once, as the set below shows.
        TestLicense.install(
            """{"stats": true, "features": [], "max_faces": 3, "ar_cloud_url": "http://localhost/ar",
               "veSdk": {"collectAnalytics": true, "ppEffects": [101, 201, 201], "supportsFHD": true}}"""
        )
        assertTrue(TestLicense.state())
        assertTrue(runBlocking { FenriroLicenseManager.isLicenseValid() })
        val license = FenriroLicenseManager.license
        // Ids become Long values in a set, so the duplicate 201 collapses and the order is not
        // kept.
        assertEquals(setOf(101L, 201L), license.postProcessingEffects)
        assertTrue(license.supportsFaceAR && license.supportsFHD && license.collectAnalytics)
        assertFalse(license.supportsPip)
        assertEquals(3, license.maxFaces)
        assertEquals("http://localhost/ar", license.arCloudUrl)
        assertTrue(FenriroLicenseManager.supportsPostProcessingEffect(201L))
        // Effect 103 is not in ppEffects, so it is refused.
        assertFalse(FenriroLicenseManager.supportsPostProcessingEffect(103L))
    }

    @Test
    fun parserRules() {
        // A veSdk of "*" turns on every effect in allPpEffects, but not face AR or closed
        // captions.
        val wildcard = LicenseJsonParser.parse("""{"veSdk": "*"}""")!!
        assertEquals(LicenseJsonParser.allPpEffects.toSet(), wildcard.postProcessingEffects)
        assertFalse(wildcard.supportsFaceAR || wildcard.supportsClosedCaptions)

        // The platforms list holds only iOS, so this Android run reports the platform as
        // unsupported.
        val api = LicenseJsonParser.parse("""{"veApi": {"exportApi": {"isEnabled": true}}, "platforms": ["iOS"]}""")!!
        assertTrue(api.supportsExportApi && !api.supportsPlaybackApi && !api.supportsVeSdk)
        assertFalse(api.isPlatformSupported)

        // A licence with stats alone parses to null rather than to an empty licence.
        assertNull(LicenseJsonParser.parse("""{"stats": true}"""))
        // A playbackApi object without isEnabled throws instead of defaulting to disabled.
        assertThrows(JSONException::class.java) {
            LicenseJsonParser.parse("""{"veApi": {"playbackApi": {}}}""")
        }
    }
}
