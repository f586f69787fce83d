/*
 * Fetches the AR effect catalogue from a local mock server, downloads effect archives and checks
 * them against a Koin graph started for this test. The licence installed first supplies the
 * catalogue address, which a small module binds as "arEffectsCloudUrl". Each download is checked
 * three ways: it fails with no free disk space, it unpacks when space is registered, and it fails
 * on a 404. The Room-backed "internal" repository is then read to confirm the unpacked effect was
 * stored.
 */
package com.fenriro.sdk.arcloud

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.TestLicense
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The effect catalogue comes from the AR cloud server the licence names (served here on
 * this machine), is stored with Room, and an effect is downloaded and unpacked.
 */
@RunWith(RobolectricTestRunner::class)
class ArEffectsRepositoryTest {

    /**
     * A fresh server per test instance, shut down in tearDown so its port and queue do not leak
     * into other tests.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Koin's global context must be stopped, because startKoin on an already started context
        // throws, and the next test starts its own.
        stopKoin()
        server.shutdown()
        TestLicense.reset()
    }

    /**
     * Builds an in-memory zip with a directory entry for the folder and one config.json inside it,
     * as the response body for an effect download.
     */
    private fun zipOf(folder: String): Buffer {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("$folder/"))
            // putNextEntry closes the previous directory entry, so only the file entry needs an
            // explicit closeEntry.
            zip.putNextEntry(ZipEntry("$folder/config.json"))
            zip.write("""{"recordDuration": 15}""".toByteArray())
            zip.closeEntry()
        }
        return Buffer().write(bytes.toByteArray())
    }

    @Test
    fun listsStoresAndDownloadsEffects() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Gives the active network Wi-Fi capabilities, so code that inspects the active network's
        // transports sees a Wi-Fi connection.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)

        // The licence must be installed before Koin resolves "arEffectsCloudUrl", because that
        // single reads FenriroLicenseManager.license when it is first requested.
        TestLicense.install("""{"features": [], "veSdk": {}, "ar_cloud_url": "${server.url("/effects.json")}"}""")
        startKoin {
            androidContext(app)
            modules(
                ArCloudKoinModule().module,
                // What the effect player module binds: the cloud address is the licence's.
                module { single(named("arEffectsCloudUrl")) { FenriroLicenseManager.license.arCloudUrl ?: "" } }
            )
        }
        val koin = org.koin.core.context.GlobalContext.get()
        // Resolving the provider makes Koin create it before the named repository is fetched. The
        // instance itself is not kept.
        koin.get<ArEffectsRepositoryProvider>()
        val repository = koin.get<ArEffectsRepository>(named("backendArEffectsRepository"))

        // MockWebServer answers requests in the order responses are queued, so each enqueue here
        // pairs with the next request the repository makes.
        server.enqueue(MockResponse().setBody(
            """{"effects": [{"URL": "${server.url("/Sparkle.zip")}", "Preview": "p.png", "ETag": "e1", "type": "mask"},
                            {"URL": "${server.url("/Gone.zip")}", "Preview": "p.png", "ETag": "e2", "type": null}]}"""
        ))
        val listed = repository.getEffects() as EffectsLoadingResult.Success
        // Names follow the archive file name in each URL without ".zip": ".../Sparkle.zip" becomes
        // "Sparkle".
        assertEquals(listOf("Sparkle", "Gone"), listed.data.map { it.name })
        assertEquals("/effects.json", server.takeRequest().path)
        val sparkle = listed.data[0]

        // No free storage yet: the download is refused before anything is written.
        server.enqueue(MockResponse().setBody(zipOf("Sparkle")))
        // No stats are registered for the effects folder yet, and the test expects this to surface
        // as NotEnoughDiskSpaceException inside an Error result.
        val noSpace = repository.getEffectData(sparkle) as EffectsLoadingResult.Error
        assertTrue(noSpace.exception is NotEnoughDiskSpaceException)

        val effectsDir = File(app.filesDir, "effects")
        // Registers 100_000 total, free and available blocks. At ShadowStatFs's 4096-byte block
        // size, that is about 409 MB free.
        ShadowStatFs.registerStats(effectsDir, 100_000, 100_000, 100_000)
        server.enqueue(MockResponse().setBody(zipOf("Sparkle")))
        val loaded = repository.getEffectData(sparkle) as EffectsLoadingResult.Success
        // The effect is unpacked into filesDir/effects/<name>, and that folder's path becomes the
        // uri.
        assertEquals(File(effectsDir, "Sparkle").path, loaded.data.uri)
        assertTrue(File(loaded.data.uri, "config.json").exists())
        // The preview points into the unpacked folder ("<uri>/preview.png"), not at the
        // catalogue's "p.png".
        assertEquals("${loaded.data.uri}/preview.png", loaded.data.preview)

        server.enqueue(MockResponse().setResponseCode(404))
        val missing = repository.getEffectData(listed.data[1]) as EffectsLoadingResult.Error
        // A 404 for an effect archive is reported as MaskNotFoundException carrying the HTTP code.
        assertEquals(404, (missing.exception as MaskNotFoundException).code)

        // Room holds the downloaded effect under its unpacked folder.
        val local = koin.get<ArEffectsRepository>(named("internalArEffectsRepository"))
        // associateBy keeps the last entry for any repeated name.
        val stored = (local.getEffects() as EffectsLoadingResult.Success).data.associateBy { it.name }
        assertEquals(loaded.data.uri, stored.getValue("Sparkle").uri)
        // The stored arType is the catalogue's "type" value.
        assertEquals("mask", stored.getValue("Sparkle").arType)
    }
}
