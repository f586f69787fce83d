/*
 * Defines the fixed set of object-effect actions in the timeline editor. Each subclass hands an
 * icon theme attribute, a label string and a category number to TimelineEffectEditorAction, and
 * holds no state of its own.
 */
package com.fenriro.android.sdk.ve.timeline.`object`.data

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction

import kotlinx.parcelize.Parcelize

import com.fenriro.android.sdk.ve.timeline.R.attr as Attrs
import com.fenriro.android.sdk.ve.timeline.R.string as Strings

/**
 * Because the class is sealed, every subtype is declared here, so a when over these actions can be
 * exhaustive without an else branch.
 */
sealed class ObjectEffectTimelineEditorAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    /**
     * Sticker, text and captions share category 1, while Edit and Delete below share category 2.
     */
    @Parcelize
    class AddSticker : ObjectEffectTimelineEditorAction(
        Attrs.object_editor_icon_sticker,
        Strings.action_add_sticker_effect,
        1
    )

    @Parcelize
    class AddText : ObjectEffectTimelineEditorAction(
        Attrs.object_editor_icon_text,
        Strings.action_add_text_effect,
        1
    )

    @Parcelize
    class NewCaptions : ObjectEffectTimelineEditorAction(
        Attrs.object_editor_icon_recreate_captions,
        Strings.action_captions,
        1
    )

    @Parcelize
    class Edit : ObjectEffectTimelineEditorAction(
        Attrs.object_editor_icon_edit,
        Strings.action_edit,
        2
    )

    @Parcelize
    class Delete : ObjectEffectTimelineEditorAction(
        Attrs.object_editor_icon_delete,
        Strings.action_delete,
        2
    )
}
