// Stand-in for the SDK's GL camera preview (the OpenGL renderer of the camera texture, which can't
// run here): it only keeps whether it shows a preview.
package ly.img.android.acs

import android.content.Context
import androidx.camera.core.Preview

class GlCameraPreview(context: Context) {
    var isRunning = false
        private set

    fun resume(preview: Preview) {
        isRunning = true
    }

    fun pause() {
        isRunning = false
    }
}
