package ly.img.android.acs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import java.io.IOException
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The camera the camera screen films with: which camera of the device shows its preview, its
 * flash, and the picture it takes into the output the capture callback names.
 */
class Camera private constructor(private val context: Context) {

    fun interface OnStateChangeListener {
        fun onCamViewStateChange(camera: Camera)
    }

    private val device = CameraDevice.instance
    private var stateListener: OnStateChangeListener? = null
    private var flash = FlashMode.AUTO

    var facing = CameraFacing.BACK
        private set

    var isPreviewRunning = false
        private set

    /** The flash mode, or null while the camera has no flash. */
    val flashMode: FlashMode?
        get() = if (device.hasFlash(facing)) flash else null

    /** Sets the flash mode and returns it, or null if the camera has no flash. */
    fun setFlashMode(mode: FlashMode): FlashMode? {
        if (!device.hasFlash(facing)) return null
        flash = mode
        notifyStateChange()
        return flash
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        stateListener = listener
    }

    /** Runs the block where the camera may be set up. */
    fun inCameraContext(block: () -> Unit) = block()

    /** Opens the camera the selector names and starts its preview. */
    fun startPreview(activity: Activity, preview: Preview, cameraSelector: CameraSelector) {
        facing = if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) CameraFacing.FRONT else CameraFacing.BACK
        device.open(facing)
        isPreviewRunning = true
        notifyStateChange()
    }

    fun stopPreview() {
        device.close()
        isPreviewRunning = false
        notifyStateChange()
    }

    /** Takes a picture on the worker thread and writes it as JPEG to the callback's output uri. */
    fun takePicture(callback: CameraView.CaptureCallback, context: Context) {
        ThreadUtils.getWorker().addTask(Runnable {
            try {
                val uri: Uri = callback.getOutputUri() ?: throw IOException("No output for the picture")
                val picture = device.capture()
                context.contentResolver.openOutputStream(uri)?.use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                    ?: throw IOException("The output $uri can not be written")
                callback.onImageCaptured(uri)
            } catch (e: Exception) {
                callback.onImageCaptureError(e)
            }
        })
    }

    private fun notifyStateChange() {
        stateListener?.onCamViewStateChange(this)
    }

    companion object {
        @Volatile
        private var instance: Camera? = null

        @JvmStatic
        fun getInstance(context: Context): Camera =
            instance ?: synchronized(this) { instance ?: Camera(context.applicationContext).also { instance = it } }
    }
}
