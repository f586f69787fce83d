package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

/**
 * One Effect per time entry, in the same order; tag keeps the source entry.
 */
internal fun EditorViewModel.buildTimeEffects(): List<Effect> = editorEffects.time.map {
    Effect(
        name = context.getString(it.nameRes),
        effectType = 2002,
        iconUri = context.buildResourceUri(it.iconRes),
        tag = it,
        colorRes = it.colorRes
    )
}
