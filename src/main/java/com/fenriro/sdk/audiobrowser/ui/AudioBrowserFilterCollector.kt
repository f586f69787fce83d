package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.ContentData
import kotlinx.coroutines.flow.FlowCollector

/**
 * This custom FlowCollector handles search action of [AudioBrowserViewModel].
 */
private class AudioBrowserFilterCollector(
    private val model: AudioBrowserViewModel
) : FlowCollector<String>{

    override suspend fun emit(filter: String) {
        // The branch is chosen from the state at the moment each filter arrives. Categories and
        // category tracks use the remote loader, the library uses the local loader, and a missing
        // state only logs a warning.
        when (val content = model.currentStateData.value?.contentData) {
            // try to load categories remotely if we are in category list
            is ContentData.Categories -> model.loadCategories(content.category, filter, model.remoteTrackLoader)
            // try to load tracks remotely if we are in the list of some category tracks
            is ContentData.Tracks -> model.loadTracks(filter, content.category, model.remoteTrackLoader)
            // try to load tracks locally if we are in library
            is ContentData.Library -> model.loadTracks(filter, trackLoader = model.localTrackLoader)
            // if content data is null then there is nothing to load
            null -> Log.w("AudioBrowserViewModel", "Unhandled state - null")
        }
    }
}
