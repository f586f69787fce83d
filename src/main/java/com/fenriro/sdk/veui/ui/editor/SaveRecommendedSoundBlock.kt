/*
 * Clears the music tracks loaded by autoCutMusicHelper and does nothing else.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun saveRecommendedSoundBlock(viewModel: EditorViewModel) {
    viewModel.autoCutMusicHelper.clearLoadedMusicTracks()
}
