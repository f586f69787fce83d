/*
 * Builds text about the cameras for a debug viewer. CameraInfo holds the fields of the open camera
 * and renders them in toString. The static helpers each read one characteristic of a camera id and
 * fall back to an empty string, 0, 1 or -1 when the camera does not report the key. formatName and
 * errorName turn codes into names, and fall back to a hex or numbered form for codes they do not
 * list.
 */
package com.fenriro.android.sdk.camera

import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Size
import com.fenriro.sdk.core.HardwareClass

/** Text about the cameras for the debug viewer of the camera screen. */
object CameraInfoUtils {

    /** What is known about the open camera; toString is the text the viewer shows. */
    class CameraInfo {
        /**
         * Whoever builds the info fills these fields, and toString reads them. details is appended
         * directly after the screen size with no separator.
         */
        @JvmField var hardwareClass: HardwareClass? = null
        @JvmField var cameraIds: Array<String> = emptyArray()
        @JvmField var frontCameraIds: Array<String> = emptyArray()
        @JvmField var backCameraIds: Array<String> = emptyArray()
        @JvmField var cameraId: String? = null
        @JvmField var details: String = ""
        @JvmField var previewFormat: String = ""
        @JvmField var previewSize: Size? = null
        @JvmField var screenSize: Size? = null
        @JvmField var frameSize: Size? = null
        @JvmField var frameFormat: String = ""

        /**
         * Records the size and format of a delivered frame. For example, a 1280x720 YUV image sets
         * frameSize to 1280x720 and frameFormat to "YUV_420_888".
         */
        fun updateFromImage(image: Image) {
            frameSize = Size(image.width, image.height)
            frameFormat = formatName(image.format)
        }

        /**
         * Arrays are printed through toList, so they show as [0, 1] rather than an array identity.
         * Null sizes print as "null".
         */
        override fun toString(): String =
            "hardware class = $hardwareClass\ncamera id = $cameraId of ${cameraIds.toList()}" +
                " (front ${frontCameraIds.toList()}, back ${backCameraIds.toList()})" +
                "\npreview = $previewSize $previewFormat\nframe = $frameSize $frameFormat" +
                "\nscreen = $screenSize$details"
    }

    /**
     * Each call fetches the characteristics from the manager again. A null result means the camera
     * does not report that key.
     */
    private fun <T> CameraManager.read(id: String, key: CameraCharacteristics.Key<T>): T? =
        getCameraCharacteristics(id).get(key)

    /**
     * Keeps the ids whose lens facing equals the requested one. NONE has lensFacing -1, which
     * matches ids that report no facing.
     */
    @JvmStatic
    fun cameraIdsForFacing(manager: CameraManager, ids: Array<String>, facing: CameraFacing): Array<String> =
        ids.filter { lensFacing(manager, it) == facing.lensFacing }.toTypedArray()

    @JvmStatic
    fun lensFacing(manager: CameraManager, id: String): Int = manager.read(id, CameraCharacteristics.LENS_FACING) ?: -1

    @JvmStatic
    fun lensFacingName(lensFacing: Int): String = when (lensFacing) {
        CameraCharacteristics.LENS_FACING_FRONT -> "front"
        CameraCharacteristics.LENS_FACING_BACK -> "back"
        CameraCharacteristics.LENS_FACING_EXTERNAL -> "external"
        else -> "unknown"
    }

    @JvmStatic
    fun sensorOrientationInfo(manager: CameraManager, id: String): String =
        manager.read(id, CameraCharacteristics.SENSOR_ORIENTATION)?.toString() ?: ""

    /** Horizontal and vertical fields of view of each focal length, in degrees. */
    @JvmStatic
    fun fovInfo(manager: CameraManager, id: String): String {
        val sensor = manager.read(id, CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: return ""
        val focals = manager.read(id, CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) ?: return ""
        // The field of view for a focal length f is 2·atan(side / 2f), with the sensor size and f
        // both in millimetres. For example, a sensor 6.4 mm wide with f = 4 mm gives 2·atan(0.8) ≈
        // 77.3 degrees across.
        return focals.joinToString { f ->
            val h = Math.toDegrees(2 * Math.atan(sensor.width / (2.0 * f)))
            val v = Math.toDegrees(2 * Math.atan(sensor.height / (2.0 * f)))
            "%.1f x %.1f".format(h, v)
        }
    }

    /**
     * Falls back to 0 when the key is unreported.
     */
    @JvmStatic
    fun maxAeRegionsInfo(manager: CameraManager, id: String): String =
        (manager.read(id, CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0).toString()

    @JvmStatic
    fun maxZoomInfo(manager: CameraManager, id: String): String =
        (manager.read(id, CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f).toString()

    @JvmStatic
    fun fpsRangesInfo(manager: CameraManager, id: String): String =
        manager.read(id, CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)?.joinToString() ?: ""

    @JvmStatic
    fun inputFormatsInfo(manager: CameraManager, id: String): String =
        manager.read(id, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.inputFormats
            ?.joinToString { formatName(it) } ?: ""

    /**
     * Returns an empty array rather than null, so callers can loop over it without a check.
     */
    @JvmStatic
    fun outputFormats(manager: CameraManager, id: String): IntArray =
        manager.read(id, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.outputFormats ?: IntArray(0)

    @JvmStatic
    fun outputFormatsInfo(manager: CameraManager, id: String): String =
        outputFormats(manager, id).joinToString { outputFormatName(it) }

    @JvmStatic
    fun outputSizesInfo(manager: CameraManager, id: String, format: Int): String =
        manager.read(id, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(format)
            ?.joinToString() ?: ""

    @JvmStatic
    fun imageReaderSizesInfo(manager: CameraManager, id: String): String =
        manager.read(id, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(android.media.ImageReader::class.java)?.joinToString() ?: ""

    @JvmStatic
    fun outputFormatName(format: Int): String = formatName(format)

    /**
     * Codes not listed here print in hex; for example, 4660 prints as "0x1234".
     */
    @JvmStatic
    fun formatName(format: Int): String = when (format) {
        PixelFormat.RGBA_8888 -> "RGBA_8888"
        ImageFormat.YUV_420_888 -> "YUV_420_888"
        ImageFormat.JPEG -> "JPEG"
        ImageFormat.PRIVATE -> "PRIVATE"
        ImageFormat.NV21 -> "NV21"
        ImageFormat.RAW_SENSOR -> "RAW_SENSOR"
        else -> "0x" + Integer.toHexString(format)
    }

    /**
     * Maps CameraDevice.StateCallback error codes to their constant names. Any other code prints
     * as UNKNOWN with its number.
     */
    @JvmStatic
    fun errorName(error: Int): String = when (error) {
        CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "ERROR_CAMERA_IN_USE"
        CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "ERROR_MAX_CAMERAS_IN_USE"
        CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "ERROR_CAMERA_DISABLED"
        CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "ERROR_CAMERA_DEVICE"
        CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "ERROR_CAMERA_SERVICE"
        else -> "UNKNOWN($error)"
    }

    /**
     * True only when plain auto-focus mode is among the modes; the continuous modes alone do not
     * count.
     */
    @JvmStatic
    fun supportsAutoFocus(afModes: IntArray): Boolean =
        afModes.contains(CameraCharacteristics.CONTROL_AF_MODE_AUTO)
}
