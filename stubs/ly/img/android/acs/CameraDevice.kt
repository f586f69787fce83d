// Stand-in for the device's cameras (the hardware behind the SDK's camera session, which can't run
// here): a back camera with a flash and a front camera without one; a capture is a frame of one
// colour per camera.
package ly.img.android.acs

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.acs.constants.CameraFacing

class CameraDevice private constructor() {

    var openFacing: CameraFacing? = null
        private set

    fun open(facing: CameraFacing) {
        openFacing = facing
    }

    fun close() {
        openFacing = null
    }

    fun hasFlash(facing: CameraFacing): Boolean = facing == CameraFacing.BACK

    /** The picture the open camera takes now. */
    fun capture(): Bitmap {
        val facing = openFacing ?: throw IllegalStateException("No camera is open")
        return Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888).apply {
            eraseColor(if (facing == CameraFacing.BACK) Color.rgb(30, 120, 200) else Color.rgb(200, 120, 30))
        }
    }

    companion object {
        const val FRAME_WIDTH = 640
        const val FRAME_HEIGHT = 480

        @JvmStatic
        val instance: CameraDevice by lazy { CameraDevice() }
    }
}
