package app.composer

/** Hears how a VideoComposer run ends, and its progress from 0 to 1. */
interface TranscodeListener {
    fun onCompleted()

    fun onFailed(exception: Exception?)

    fun onProgress(progress: Double)
}
