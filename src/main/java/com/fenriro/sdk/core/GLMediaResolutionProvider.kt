/*
 * Answers every size query of MediaResolutionProvider with the one optimalResolution of the
 * hardware class, so the camera preview, trimmer, fast trimmer, editor and slideshow sizes are
 * always equal.
 */
package com.fenriro.sdk.core

class GLMediaResolutionProvider(
    private val hardwareClassProvider: HardwareClassProvider
) : MediaResolutionProvider {

    /**
     * Returns hardware class provider used for the Provider implementation
     */
    fun getHardwareClassProvider(): HardwareClassProvider {
        return hardwareClassProvider
    }

    /**
     * Read once, when the object is built, so later answers from the provider never reach these
     * methods.
     */
    private val hardwareClass = hardwareClassProvider.provideHardwareClass()

    override fun provideOptimalCameraPreviewSize(): VideoResolution.Exact =
        hardwareClass.optimalResolution

    override fun provideMaxFastTrimmerVideoSize(): VideoResolution.Exact =
        hardwareClass.optimalResolution

    override fun provideOptimalEditorVideoSize(): VideoResolution.Exact =
        hardwareClass.optimalResolution

    override fun provideOptimalSlideShowVideoSize(): VideoResolution.Exact =
        hardwareClass.optimalResolution

    override fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact =
        hardwareClass.optimalResolution
}
