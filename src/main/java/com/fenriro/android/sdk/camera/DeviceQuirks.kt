package com.fenriro.android.sdk.camera

/**
 * Devices whose camera needs special handling. No device in this build is known to need either
 * workaround, so both answer false.
 */
object DeviceQuirks {
    /** The camera's YUV planes need repacking before the effect player reads them. */
    @JvmStatic
    fun hasBufferBug(): Boolean = false

    /** The camera's RGBA preview fails, so YUV is used from the start. */
    @JvmStatic
    fun requiresYuvFormat(): Boolean = false
}
