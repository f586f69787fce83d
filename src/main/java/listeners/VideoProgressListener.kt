package listeners

/** Told the playback position (ms) and its percentage of the video while the trimmer plays. */
interface VideoProgressListener {
    fun updateProgress(time: Int, percent: Float)
}
