/*
 * Deletes caption audio files from the session: sessionHelper.clearFiles gets a filter matching
 * paths that end in m4a and contain caption_.
 */
package com.fenriro.sdk.veui.ui.editor

import android.util.Log

internal open class ClearPreviousCaptionsAudioCoroutine(private val model: EditorViewModel) {
    operator fun invoke() {
        with(model) {
            Log.d(TAG, "Clear previous captions audio files")
            sessionHelper.clearFiles {
                val path = it.toString()
                // The test is on the whole path, so a folder named with caption_ matches every m4a
                // file inside it.
                path.endsWith("m4a") && path.contains("caption_")
            }
        }
    }

    private companion object {
        val TAG = EditorViewModel::class.java.simpleName
    }
}
