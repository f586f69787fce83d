package com.fenriro.sdk.core

/**
 * Performance class of the device, lowest to highest; callers compare classes by their order.
 * Each class names the face AR level it allows and the video size the editor works in.
 */
enum class HardwareClass(
    val effectsClass: EffectsLevel,
    val optimalResolution: VideoResolution.Exact
) {
    PERF_C0_NOT_SUPPORTED(EffectsLevel.EFFECTS_L0_NO_MASK, VideoResolution.Exact.VGA),
    PERF_C1_LOWEST(EffectsLevel.EFFECTS_L0_NO_MASK, VideoResolution.Exact.VGA),
    PERF_C2_LOW(EffectsLevel.EFFECTS_L1_MASK, VideoResolution.Exact.HD),
    PERF_C3_MEDIUM(EffectsLevel.EFFECTS_L1_MASK, VideoResolution.Exact.HD),
    PERF_C4_HIGH(EffectsLevel.EFFECTS_L1_MASK, VideoResolution.Exact.FHD),
    PERF_C5_HIGHEST(EffectsLevel.EFFECTS_L1_MASK, VideoResolution.Exact.FHD)
}

/**
 * Face AR level a hardware class allows.
 */
enum class EffectsLevel {
    EFFECTS_L0_NO_MASK,
    EFFECTS_L1_MASK
}

/**
 * CPU ABI reported by the native core library.
 */
enum class DeviceAbi {
    ARM_V7,
    ARM_V8,
    X86,
    X86_64,
    UNKNOWN
}

interface HardwareClassProvider {
    fun provideHardwareClass(): HardwareClass
}

interface SDKCompatibilityDetector {
    fun supportsEditor(): Boolean
}

/**
 * Video sizes, by the shorter side in pixels, with the bit rate each is encoded at.
 */
sealed interface VideoResolution {

    enum class Exact(val size: Int, val bitrateBps: Int) : VideoResolution {
        VGA240(240, 1_000_000),
        VGA(480, 2_000_000),
        HD(720, 4_000_000),
        FHD(1080, 6_000_000)
    }

    /** The source's own size. */
    object Original : VideoResolution

    /** The size the device's hardware class suits. */
    object Optimal : VideoResolution
}

interface MediaResolutionProvider {
    fun provideOptimalCameraPreviewSize(): VideoResolution.Exact
    fun provideMaxFastTrimmerVideoSize(): VideoResolution.Exact
    fun provideOptimalEditorVideoSize(): VideoResolution.Exact
    fun provideOptimalSlideShowVideoSize(): VideoResolution.Exact
    fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact
}

interface MediaSizeResolver {
    fun resolveResolution(resolution: VideoResolution.Exact): VideoResolution.Exact
    fun resolveSize(resolution: Int, aspectRatio: AspectRatio): android.util.Size
    fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio): android.util.Size
}

interface AREffectPlayerProvider {
    fun canApplyEffects(): Boolean
    fun provideVideoEffectPlayer(size: android.util.Size): EditorEffectPlayer
    fun provideCameraEffectPlayer(): EditorEffectPlayer
    fun clearCameraEffectPlayer()
}

/**
 * Prepares and frees the resources the AR effects need.
 */
interface EditorUtilityManager {
    fun initialize()
    fun release()
}

/**
 * Used when face AR is not available: there is nothing to prepare.
 */
class EmptyUtilityManager : EditorUtilityManager {
    override fun initialize() {}
    override fun release() {}
}

interface Copyable<T> {
    fun createCopy(): T
}

/**
 * A renderer whose effect strength can be changed.
 */
interface Intensive {
    fun setIntensity(intensity: Float)
}
