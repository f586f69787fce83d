package com.fenriro.sdk.veui.ui.editor

import android.util.Log
import androidx.lifecycle.viewModelScope

private suspend fun EditorViewModel.prepareInitialCaptions(listOfVideoRecords: List<VideoRecord?>) {
    // Previous captions audio is cleared and awaited before the upload starts.
    clearPreviousCaptionsAudioAsync().await()
    Log.d("EditorViewModel", "Prepare initial captions")
    captionsProcess.upload(
        scope = viewModelScope,
        languageCode = sessionHelper.deserializeCaptionsLanguage(),
        listOfVideoRecords = listOfVideoRecords
    )
}
