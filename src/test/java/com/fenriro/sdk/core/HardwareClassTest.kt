package com.fenriro.sdk.core

import android.opengl.GLES20
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

/**
 * The hardware class, sizes and editor support, bound as the SDK binds them at Koin start.
 * The GPU name and the native ABI come from test stand-ins for GL and the native core library.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [HardwareClassTest.GpuName::class, HardwareClassTest.NativeAbi::class],
    instrumentedPackages = ["com.fenriro.sdk.core"]
)
class HardwareClassTest {

    /** Robolectric's GL shadow, with the GPU's name. */
    @Implements(GLES20::class)
    class GpuName : ShadowGLES20() {
        companion object {
            var renderer = "Adreno (TM) 640"

            @JvmStatic
            @Implementation
            fun glGetString(name: Int): String = renderer
        }
    }

    @Implements(HardwareCapabilitiesDetector::class)
    class NativeAbi {
        companion object {
            @JvmStatic
            @Implementation
            fun getAbi(): DeviceAbi = DeviceAbi.X86_64
        }
    }

    @After
    fun tearDown() = stopKoin()

    private fun start() = startKoin {
        modules(module {
            single<HardwareClassProvider>(createdAtStart = true) { GLHardwareClassProvider() }
            single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }
            single<SDKCompatibilityDetector> { SDKCompatibilityDetectorImpl(get()) }
        })
    }.koin

    @Test
    fun gpuDecidesTheClassAndTheSizes() {
        val koin = start()
        assertEquals(HardwareClass.PERF_C5_HIGHEST, koin.get<HardwareClassProvider>().provideHardwareClass())
        assertEquals(VideoResolution.Exact.FHD, koin.get<MediaResolutionProvider>().provideOptimalEditorVideoSize())
        assertTrue(koin.get<SDKCompatibilityDetector>().supportsEditor())
        assertTrue(koin.get<HardwareClassProvider>().provideHardwareClass().supportsFaceAR)
        stopKoin()

        // An unknown GPU on an x86 device is the lowest class: no face AR, VGA sizes.
        GpuName.renderer = "SwiftShader"
        val low = start()
        assertEquals(HardwareClass.PERF_C1_LOWEST, low.get<HardwareClassProvider>().provideHardwareClass())
        assertEquals(VideoResolution.Exact.VGA, low.get<MediaResolutionProvider>().provideOptimalCameraPreviewSize())
        assertFalse(low.get<HardwareClassProvider>().provideHardwareClass().supportsFaceAR)
    }
}
