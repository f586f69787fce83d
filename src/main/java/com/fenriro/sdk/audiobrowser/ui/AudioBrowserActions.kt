/*
 * Two action sets for the audio browser. The first holds requests from the UI or from finished
 * loads. The second is the smaller set of changes made to the state stack. Many requests have a
 * state action of the same name that carries the same or less data. Permission, playback,
 * connection and library-update requests have no same-named state action.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/**
 * What the user or a finished load asks of the audio browser; AudioBrowserViewModel runs its side
 * effects and turns it into an [AudioBrowserStateAction].
 */
internal sealed class AudioBrowserTypeAction {
    object AskLibraryPermissions : AudioBrowserTypeAction()
    object LoadInitialData : AudioBrowserTypeAction()
    object OpenLibrary : AudioBrowserTypeAction()
    data class OpenCategory(val data: BrowserTrackData.Category, val replaceExisting: Boolean) : AudioBrowserTypeAction()
    object ResetSelectedTrack : AudioBrowserTypeAction()
    object Back : AudioBrowserTypeAction()
    object LoadMoreTracks : AudioBrowserTypeAction()
    data class PerformSearch(val query: String) : AudioBrowserTypeAction()
    data class SetLoadingStatus(val status: LoadingStatus) : AudioBrowserTypeAction()
    data class TogglePlayback(val track: DurationTrackData) : AudioBrowserTypeAction()
    object PauseSelectedTrack : AudioBrowserTypeAction()
    object ResumeSelectedTrack : AudioBrowserTypeAction()
    /**
     * categoryTitle exists only on this request. The state action of the same name keeps just the
     * track.
     */
    data class StartDownloadingTrack(val track: DurationTrackData, val categoryTitle: String) : AudioBrowserTypeAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : AudioBrowserTypeAction()
    object UpdateLibrary : AudioBrowserTypeAction()
    object RetryLastOperation : AudioBrowserTypeAction()
    object ResetActiveAudioTrack : AudioBrowserTypeAction()
    object LostInternetConnection : AudioBrowserTypeAction()
    object RestoreInternetConnection : AudioBrowserTypeAction()
}

/**
 * A change of the browser's state stack.
 */
internal sealed class AudioBrowserStateAction {
    object OpenLibrary : AudioBrowserStateAction()
    data class OpenCategory(val data: BrowserTrackData.Category, val replaceExisting: Boolean) : AudioBrowserStateAction()
    object Back : AudioBrowserStateAction()
    /**
     * The request of this name carries no data. The state form carries the category to page, which
     * may be null, and the loading status to set.
     */
    data class LoadMoreTracks(val category: TrackCategory?, val status: LoadingStatus) : AudioBrowserStateAction()
    data class PerformSearch(val query: String) : AudioBrowserStateAction()
    data class SetLoadingStatus(val status: LoadingStatus) : AudioBrowserStateAction()
    /**
     * The track is nullable, so this one action can both set the selection and clear it.
     */
    data class SetSelectedTrack(val track: DurationTrackData?) : AudioBrowserStateAction()
    data class StartDownloadingTrack(val track: DurationTrackData) : AudioBrowserStateAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : AudioBrowserStateAction()
    /**
     * This wraps a request rather than a state change, so the operation to retry is kept in the
     * form it was first asked for.
     */
    data class RetryLastOperation(val operation: AudioBrowserTypeAction) : AudioBrowserStateAction()
}
