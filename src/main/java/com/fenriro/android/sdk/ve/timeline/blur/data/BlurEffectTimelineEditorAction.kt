/*
 * Defines the closed set of blur editor actions, each passing a fixed icon attribute, label string
 * and category number to TimelineEffectEditorAction; the two add-shape actions share category 1
 * and the delete action uses category 2.
 */
package com.fenriro.android.sdk.ve.timeline.blur.data

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize
import com.fenriro.android.sdk.ve.timeline.R.attr as Attrs
import com.fenriro.android.sdk.ve.timeline.R.string as Strings

/**
 * Being sealed, a when over these actions can list all three subclasses and needs no else branch.
 */
sealed class BlurEffectTimelineEditorAction(
    @AttrRes
    iconAttrResId: Int,
    @StringRes
    nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    @Parcelize
    class AddCircle() : BlurEffectTimelineEditorAction(
        Attrs.blur_editor_icon_circle,
        Strings.action_add_blur_effect_circle,
        1
    )

    @Parcelize
    class AddSquare() : BlurEffectTimelineEditorAction(
        Attrs.blur_editor_icon_square,
        Strings.action_add_blur_effect_square,
        1
    )

    @Parcelize
    class Delete() : BlurEffectTimelineEditorAction(Attrs.blur_editor_icon_delete, Strings.action_delete, 2)

}
