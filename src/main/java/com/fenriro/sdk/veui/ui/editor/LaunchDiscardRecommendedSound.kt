/*
 * Clears the music tracks loaded by the auto-cut music helper.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.launchDiscardRecommendedSound() {
    autoCutMusicHelper.clearLoadedMusicTracks()
}
