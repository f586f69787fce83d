package listeners

import android.net.Uri

/** What the trimmer tells its screen; each call comes on the main thread. */
interface VideoTrimmingListener {
    fun onTrimStarted()

    /** The trimmed video, or null when trimming failed. */
    fun onFinishedTrimming(uri: Uri?)

    /** The preview could not play the video (MediaPlayer's what and extra). */
    fun onErrorWhileViewingVideo(what: Int, extra: Int)
}
