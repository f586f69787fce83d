package ly.img.android.pesdk.backend.model.state

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** The camera screen's state: the camera and flash in use, the output of the next picture, what the user did. */
open class CameraState : BrivatixState() {

    var cameraFacing = CameraFacing.BACK

    var flashMode = FlashMode.AUTO

    /** Where the next picture goes, once [prepareOutputUri] found it. */
    var outputUri: Uri? = null
        private set

    /**
     * Finds the output of the next picture as the camera settings say (a temporary file, a new
     * gallery entry or the app's uri) and reports success or failure.
     */
    fun prepareOutputUri(context: Context, onError: () -> Unit, onSuccess: () -> Unit) {
        val settings = getStateModel(CameraSettings::class.java)
        val uri = try {
            when (settings.outputType) {
                OutputType.USER_URI -> settings.outputUri
                OutputType.GALLERY_URI -> context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, (settings.outputName ?: "brivatix_${System.currentTimeMillis()}") + ".jpg")
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    }
                )
                OutputType.TEMP -> Uri.fromFile(File.createTempFile("brivatix_picture_", ".jpg", context.cacheDir))
            }
        } catch (e: Exception) {
            null
        }
        outputUri = uri
        if (uri == null) onError() else onSuccess()
    }

    fun notifyPictureTake() = dispatchEvent(Event.SHUTTER)

    fun notifyPictureTaken() = dispatchEvent(Event.PICTURE_TAKEN)

    fun notifyPhotoRollOpen() = dispatchEvent(Event.PHOTO_ROLL_OPEN)

    fun notifyPhotoRollCanceled() = dispatchEvent(Event.PHOTO_ROLL_CANCELED)

    fun notifyFilterPanelOpen() = dispatchEvent(Event.FILTER_PANEL_OPEN)

    fun notifyFilterPanelClose() = dispatchEvent(Event.FILTER_PANEL_CLOSE)

    @BrivatixEvents
    object Event {
        private const val CLASS = "CameraState"
        const val SHUTTER = "$CLASS.SHUTTER"
        const val PICTURE_TAKEN = "$CLASS.PICTURE_TAKEN"
        const val PHOTO_ROLL_OPEN = "$CLASS.PHOTO_ROLL_OPEN"
        const val PHOTO_ROLL_CANCELED = "$CLASS.PHOTO_ROLL_CANCELED"
        const val FILTER_PANEL_OPEN = "$CLASS.FILTER_PANEL_OPEN"
        const val FILTER_PANEL_CLOSE = "$CLASS.FILTER_PANEL_CLOSE"
    }
}
