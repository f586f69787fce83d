/*
 * Callback passed to the voice recorder; invoking it tells the model to stop voice recording.
 */
package com.fenriro.android.sdk.ve.timeline.music

internal class RecordingStartedCallback(private val model: MusicEditorViewModel) : () -> Unit {
    override operator fun invoke() {
        model.stopVoiceRecording()
    }
}
