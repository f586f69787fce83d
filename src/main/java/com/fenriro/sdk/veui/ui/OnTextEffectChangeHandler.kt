package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

/**
 * Callback surface for text effect editor changes.
 */
interface OnTextEffectChangeHandler {
    fun onTextEditorDone()
    /**
     * Receives a bitmap with the appearance params and initial scale of a new text effect.
     */
    fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        effectParams: TextOnVideoAppearanceParams,
        scale: Float
    )

    fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect)
    fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect)
}
