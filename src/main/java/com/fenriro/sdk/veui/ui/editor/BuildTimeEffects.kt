/*
 * Turns each entry of editorEffects.time into an Effect, keeping list order and the entry itself
 * as provider.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_TIME

internal fun EditorViewModel.buildTimeEffects(): List<Effect> = editorEffects.time.map {
    Effect(
        title = context.getString(it.nameRes),
        typeId = EDITOR_EFFECT_TYPE_ID_TIME,
        path = context.buildResourceUri(it.iconRes).toString(),
        provider = it,
        colorRes = it.colorRes
    )
}
