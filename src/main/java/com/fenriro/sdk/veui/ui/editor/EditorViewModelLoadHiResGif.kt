package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.withContext

private suspend fun EditorViewModel.loadHiResGifBody(
    uri: Uri,
    url: String,
    effectId: ParcelUuid,
) {
    try {
        val filePath = uri.toFile()
        stickerLoader.loadStickerFile(filePath, url)
        // The result is handled on the main dispatcher.
        withContext(CoroutineDispatcherProvider.main) {
            handleLoadHiResStickerResult(effectId)
        }
    } catch (e: StickerLoadingException) {
        // A failed load is only logged, and the result handler is skipped.
        Log.w("EditorViewModel", e)
    }
}
