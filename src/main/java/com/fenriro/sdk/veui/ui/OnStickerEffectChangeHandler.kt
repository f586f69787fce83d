package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

/**
 * Callback surface for sticker effect creation.
 */
interface OnStickerEffectChangeHandler {
    /**
     * Called when a sticker effect is added, with its creation parameters.
     */
    fun onStickerEffectAdded(
        effectParams: StickerEffectCreationParams
    )
}
