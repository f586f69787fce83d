package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

/**
 * One Effect per time entry, in the same order; tag keeps the source entry.
 */
internal fun EditorViewModel.buildTimeEffects(): List<Effect> = editorEffects.time.map {
    Effect(
        title = context.getString(it.nameRes),
        typeId = 2002,
        path = context.buildResourceUri(it.iconRes).toString(),
        provider = it,
        colorRes = it.colorRes
    )
}
