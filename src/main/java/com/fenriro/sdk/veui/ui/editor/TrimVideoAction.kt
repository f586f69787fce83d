/*
 * Opens the trimmer. It takes the first camera-track music data, clears the session and steps
 * back. It then gives the callback the video ranges, that music data and the aspect setting.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.effects.MusicEffectType

internal class TrimVideoAction(
    private val fragment: EditorFragment,
) : () -> Unit {
    override fun invoke() {
        // Read before clearCurrentSession and onBack; null when no camera-track data exists.
        val musicTrackData = fragment.viewModel.getMusicTrackData(MusicEffectType.CAMERA_TRACK).firstOrNull()

        // Clear the current video working session:
        fragment.viewModel.clearCurrentSession()

        fragment.viewModel.onBack()
        fragment.actionCallback?.onEditorOpenTrimmer(
            fragment.getVideoRanges(),
            musicTrackData,
            fragment.viewModel.aspectSetting,
        )
    }
}
