/*
 * Builds the StickerEffectsProvider through StickerEffectsProviderFactory.create, passing it the
 * unqualified EditorConfig, EditorStateHolder and StickerKeyProvider resolved from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import z1.EditorStateHolder
import z1.StickerEffectsProvider
import z1.StickerEffectsProviderFactory

internal object StickerEffectsProviderCreator : Function2<Scope, ParametersHolder, StickerEffectsProvider> {
    /**
     * Koin throws on the first of these three that has no reachable definition, so the factory is
     * never called.
     */
    override operator fun invoke(s: Scope, i: ParametersHolder): StickerEffectsProvider = StickerEffectsProviderFactory.create(
        config = s.get<EditorConfig>(EditorConfig::class, null, null),
        editorStateHolder = s.get<EditorStateHolder>(EditorStateHolder::class, null, null),
        stickerKeyProvider = s.get<StickerKeyProvider>(StickerKeyProvider::class, null, null)
    )
}
