package com.fenriro.sdk.core

/**
 * Detector logic implementation for compatibility detection of the editor
 */
class SDKCompatibilityDetectorImpl(
    private val hardwareClassProvider: HardwareClassProvider
) : SDKCompatibilityDetector {

    /**
     * Queried on every call rather than cached; only PERF_C0_NOT_SUPPORTED is rejected.
     */
    override fun supportsEditor(): Boolean =
        hardwareClassProvider.provideHardwareClass() != HardwareClass.PERF_C0_NOT_SUPPORTED
}
