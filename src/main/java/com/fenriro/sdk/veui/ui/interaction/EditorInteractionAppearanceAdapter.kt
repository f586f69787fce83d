/*
 * Color picker adapter for interaction appearance options. The params list and per-page count go
 * to AbstractColorPickerAdapter, and this class only paints each CheckableColorView from its
 * params' background.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.core.content.ContextCompat

import com.fenriro.sdk.veui.ui.AbstractColorPickerAdapter
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

class EditorInteractionAppearanceAdapter(
    appearanceParams: List<InteractionOnVideoAppearanceParams>,
    countOnPage: Int
) : AbstractColorPickerAdapter<InteractionOnVideoAppearanceParams>(
    appearanceParams,
    countOnPage
) {

    override fun setupPickerAppearance(
        view: CheckableColorView,
        params: InteractionOnVideoAppearanceParams
    ) {
        // Because Background is sealed, this when covers every case. Solid sets one color, and
        // Gradient sets a two-color array in start, end order.
        when (val bgType = params.bgType) {
            is Background.Solid -> view.color = ContextCompat.getColor(view.context, bgType.colorResId)
            is Background.Gradient -> view.colors = (
                intArrayOf(
                    ContextCompat.getColor(view.context, bgType.startColorResId),
                    ContextCompat.getColor(view.context, bgType.endColorResId)
                )
            )
        }
    }
}
