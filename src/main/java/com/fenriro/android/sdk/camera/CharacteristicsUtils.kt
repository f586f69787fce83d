package com.fenriro.android.sdk.camera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Size

/** Reads what a camera offers from its characteristics. */
object CharacteristicsUtils {

    /** The preview reader needs the size among the camera's YUV output sizes. */
    @JvmStatic
    fun supportsSize(config: StreamConfigurationMap, size: Size): Boolean =
        config.getOutputSizes(ImageFormat.YUV_420_888)?.contains(size) == true

    /** Degrees the sensor image is turned by; 0 when the camera does not say. */
    @JvmStatic
    fun sensorOrientation(cc: CameraCharacteristics): Int =
        cc.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

    /** The lens facing, or -1 when the camera does not say. */
    @JvmStatic
    fun lensFacing(cc: CameraCharacteristics): Int =
        cc.get(CameraCharacteristics.LENS_FACING) ?: -1
}
