package com.fenriro.sdk.veui.ui.editor

import androidx.core.net.toFile
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

internal suspend fun EditorViewModel.validateTrackAndApply(trackData: TrackData) {
    val autoCutTrackId = trackData.id.toString()
    // Drops library tracks and any earlier entry with this id, so the new track appears once; the
    // rest reset to Default and unselected.
    val existingTracks = mutableAutoCutMusicResult.value
        .filter {
            !it.autoCutTrack.isFromMusicLibrary &&
                it.autoCutTrack.id != autoCutTrackId
        }
        .map { it.copy(state = AutoCutDownloadState.Default, isSelected = false) }
    // The new track goes first, already Done but not selected.
    mutableAutoCutMusicResult.emit(
        listOf(
            AutoCutTrackWithState(
                state = AutoCutDownloadState.Done,
                isSelected = false,
                autoCutTrack = AutoCutTrack(
                    id = autoCutTrackId,
                    name = trackData.title,
                    album = trackData.subtitle,
                    artist = trackData.artist.orEmpty(),
                    urlPreview = trackData.sourceUrl,
                    artwork = trackData.coverUrl,
                    duration = trackData.durationMs(),
                    isFromMusicLibrary = true,
                )
            )
        ) + existingTracks
    )
    needToScrollRecommendedSoundToStart = Event(true)
    // toFile throws unless localUri has the file scheme.
    applyAutoCutMusic(trackData.id.toString(), trackData.localUri.toFile())
}
