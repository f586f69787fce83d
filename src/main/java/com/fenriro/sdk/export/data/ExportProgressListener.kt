package com.fenriro.sdk.export.data

import androidx.annotation.IntRange

import java.io.File

// Listener for progress update on export
interface ExportProgressListener {
    /**
     * Called when the audio of the exported clips has been encoded.
     */
    fun onAudioEncoded(audioFile: File?)

    /**
     * Listener that returns the video export progress in percentage.
     */
    fun onProgressChanged(@IntRange(from = 0, to = 100) progress: Int)
}
