/*
 * Checks that `FenriroVideoEditor.initialize` returns null for the client token, then drives the
 * camera under a licence installed by test code. It seeds the effects database with mask effects
 * (type 1001) and one colour effect, "Warm" (type 1000). It opens the camera and picks effects
 * through the overlay adapter's callback. Loading depends on `CameraTestKoin.effectsAvailable`.
 * The masks list grows once a licence with `supportsBgSeparation` is installed and the panel
 * updates again.
 */
package com.fenriro.sdk.cameraui

import android.Manifest
import android.view.View
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.CameraTestKoin.app
import com.fenriro.sdk.cameraui.CameraTestKoin.idle
import com.fenriro.sdk.cameraui.CameraTestKoin.waitFor
import com.fenriro.sdk.core.license.FenriroVideoEditor
import com.fenriro.sdk.core.license.TestLicense
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * Masks and colour effects on the camera. The licence library refuses the token, so the SDK
 * does not start; behind that check (a licence set by test code) the background mask is listed only
 * when the licence allows background separation, and a mask loads only when it is available.
 */
@RunWith(RobolectricTestRunner::class)
class CameraEffectsTest {

    @After
    fun tearDown() {
        // Stops Koin and clears the installed licence, so no test inherits either.
        stopKoin()
        TestLicense.reset()
    }

    /**
     * Builds an effect on disk: a folder under `filesDir/effects/<name>` holding an empty JSON
     * config. The `ArEffect` points at that folder and uses the name as its eTag.
     */
    private fun effect(id: Int, name: String, typeId: Int): ArEffect {
        val dir = File(app.filesDir, "effects/$name").apply { mkdirs() }
        File(dir, "config.json").writeText("{}")
        return ArEffect(id = id, name = name, uri = dir.path, eTag = name, typeId = typeId)
    }

    private fun click(view: View) {
        // Advancing the clock by a second gets past the views' click throttle; `idle()` then runs
        // what the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    @Test
    fun masksAndColoursBehindTheLicence() {
        // The licence library refuses this token, so `initialize` gives null.
        assertNull(FenriroVideoEditor.initialize("client-token"))

        // No `supportsBgSeparation` in this licence, so Background must stay off the masks list.
        TestLicense.install("""{"features": [], "max_faces": 1, "veSdk": {}}""")
        val koin = CameraTestKoin.start(faceAr = true)
        val dao = koin.get<EffectsDatabase>().effectDao()
        runBlocking {
            dao.insertAll(listOf(effect(1, "Background", 1001), effect(2, "Sparkle", 1001), effect(3, "Mirror", 1001), effect(4, "Warm", 1000)))
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(CameraHostActivity::class.java).setup().get()
        val fragment = host.openCamera()
        val viewModel = fragment.cameraViewModel
        val overlay = fragment.binding.cameraOverlayView
        val sdk = koin.get<SdkManagerProvider>().provide()
        assertTrue(sdk.canApplyEffects())

        click(overlay.cameraOverlayBinding.cameraOverlayMasksBtn)
        // Three entries: one with an empty name, then Mirror and Sparkle. Background is left out
        // under this licence, and the colour effect Warm is not listed here.
        waitFor { viewModel.checkableMasksData.value?.size == 3 }
        assertEquals(listOf("", "Mirror", "Sparkle"), viewModel.checkableMasksData.value!!.map { it.arEffect.name })

        // Sparkle is not available in the plan: it is not loaded. Mirror is, and loads.
        CameraTestKoin.effectsAvailable += "Mirror"
        // Index 2 is Sparkle. It is not in `effectsAvailable`, so the mask is not applied.
        val select = overlay.effectsAdapter.actionCallback!!
        select.onEffectSelected(viewModel.checkableMasksData.value!![2])
        idle()
        assertFalse(viewModel.maskEffectAppliedData.value!!)
        // Index 1 is Mirror, now available. The applied effect's path ends in its folder name.
        select.onEffectSelected(viewModel.checkableMasksData.value!![1])
        waitFor { viewModel.arEffectActionProvider.value?.effectInfo?.path?.endsWith("Mirror") == true }
        assertTrue(viewModel.maskEffectAppliedData.value!!)

        click(overlay.cameraOverlayBinding.cameraOverlayColorEffectsBtn)
        // Two entries on the colour panel; index 1 is Warm, and its folder becomes the SDK's LUT
        // path.
        waitFor { viewModel.checkableLutsData.value?.size == 2 }
        select.onEffectSelected(viewModel.checkableLutsData.value!![1])
        idle()
        assertEquals(File(app.filesDir, "effects/Warm").path, sdk.lutPath)

        // A licence with background separation lists the background mask on the masks panel's
        // next update.
        TestLicense.install("""{"features": [], "max_faces": 1, "veSdk": {"supportsBgSeparation": true}}""")
        // The panel is reopened before Zoom is inserted. The database change then brings the list
        // to five: the empty entry, Background, Mirror, Sparkle and Zoom.
        click(overlay.cameraOverlayBinding.cameraOverlayMasksBtn)
        runBlocking { dao.insertEffect(effect(5, "Zoom", 1001)) }
        waitFor { viewModel.checkableMasksData.value?.size == 5 }
        assertTrue("Background" in viewModel.checkableMasksData.value!!.map { it.arEffect.name })
    }
}
