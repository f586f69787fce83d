/*
 * Loads a high-resolution sticker from a URL into the local file behind a URI, then passes the
 * sticker's uuid to the view model on the main dispatcher.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObjectEffectEditorViewModel.loadHiResGifJob(
    stickerUuid: ParcelUuid,
    stickerUri: Uri,
    hiResStickerUrl: String
) {
    try {
        stickerLoader.loadStickerFile(stickerUri.toFile(), hiResStickerUrl)
    } catch (e: StickerLoadingException) {
        Log.w("EffectEditorViewModel", e)
        return
    }

    try {
        withContext(Dispatchers.Main) {
            onHiResStickerLoaded(stickerUuid)
        }
    } catch (e: StickerLoadingException) {
        Log.w("EffectEditorViewModel", e)
    }
}
