package ly.img.android.pesdk.backend.decoder.video

import android.view.Surface
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Extracts frames from a video by rendering them to [surface].
 */
open class VideoFrameDecoder(val surface: Surface) {
    /**
     * Set the next frame which should be extracted.
     *
     * @param frameTime    absolute time to get the picture from
     * @param videoSource  video to get the picture from
     */
    fun setFrame(frameTime: Long, videoSource: VideoSource) {
        // The frame at frameTime is rendered straight into this decoder's surface; nothing is
        // returned.
        doExtract(surface, videoSource, frameTime)
    }

    companion object {
        private fun doExtract(surface: Surface, source: VideoSource, position: Long) {
            // This is enough to trigger the extraction and rendering of the next frame
            source.setSurface(surface)
            // The callback is empty because rendering to the surface set just above is the only
            // effect needed. So setSurface must run first.
            source.pullNextFrame(position) {
            }
        }
    }
}
