/*
 * Exposes the editor config's stickers API key, read once at construction.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.veui.data.EditorConfig

internal class StickerKeyProvider(editorConfig: EditorConfig) {
    val stickerKey = editorConfig.stickersApiKey
}
