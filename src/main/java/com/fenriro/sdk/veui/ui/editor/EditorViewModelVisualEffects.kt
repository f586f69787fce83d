/*
 * Builds the editor's list of visual effects as Effect items from the view model's visual effect
 * entries.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_VISUAL

/**
 * Output order follows editorEffects.visual, the icon is given as a resource URI string, and each
 * source entry is kept as the provider.
 */
internal fun EditorViewModel.loadVisualEffects(): List<Effect> {
    return editorEffects.visual.map { effect ->
        Effect(
            title = context.getString(effect.nameRes),
            typeId = EDITOR_EFFECT_TYPE_ID_VISUAL,
            colorRes = effect.colorRes,
            path = context.buildResourceUri(effect.iconRes).toString(),
            provider = effect
        )
    }
}
