package ly.img.android.acs

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout

/** The view of the camera screen that shows the camera's preview. */
open class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** Where a picture goes and what became of it. */
    interface CaptureCallback {
        /** The uri to write the picture to (asked off the main thread), or null if there is none. */
        fun getOutputUri(): Uri?

        fun onImageCaptured(uri: Uri?)

        fun onImageCaptureError(e: Exception?)
    }

    private var currentPreview: GlCameraPreview? = null

    /** The preview shown, once the camera started. */
    val preview: GlCameraPreview?
        get() = currentPreview

    fun setPreview(preview: GlCameraPreview) {
        currentPreview = preview
    }

    fun onResume() = invalidate()

    fun onPause() {
        currentPreview?.pause()
    }
}
