/*
 * Koin definition for StickerKeyProvider, built from the EditorConfig resolved in this scope, so
 * an EditorConfig definition must be reachable.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val StickerKeyProviderDefinition: Scope.(ParametersHolder) -> StickerKeyProvider = {
    StickerKeyProvider(
        editorConfig = get()
    )
}
