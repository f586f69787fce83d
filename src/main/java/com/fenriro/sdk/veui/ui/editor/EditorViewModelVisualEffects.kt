package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

internal fun EditorViewModel.loadVisualEffects(): List<Effect> {
    // Each configured visual effect becomes one Effect, and the source object is kept in extra.
    return editorEffects.visual.map { effect ->
        Effect(
            name = context.getString(effect.nameRes),
            type = 2001,
            previewColorRes = effect.colorRes,
            thumbnailUri = context.buildResourceUri(effect.iconRes),
            extra = effect
        )
    }
}
