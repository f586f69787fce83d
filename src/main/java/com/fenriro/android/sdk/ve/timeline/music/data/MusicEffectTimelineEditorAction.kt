/*
 * Defines a closed set of music timeline editor actions, each a stateless subclass that passes a
 * fixed icon attribute, name string and category number to TimelineEffectEditorAction. Category 1
 * holds the three add actions. Category 2 holds edit, effects and delete, and category 3 holds
 * only volume. Because the class is sealed, a when over these actions can be exhaustive without an
 * else branch.
 */
package com.fenriro.android.sdk.ve.timeline.music.data

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize
import com.fenriro.android.sdk.ve.timeline.R.attr as Attrs
import com.fenriro.android.sdk.ve.timeline.R.string as Strings

sealed class MusicEffectTimelineEditorAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    @Parcelize
    class AddTrack : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_tracks,
        nameResId = Strings.action_add_music_track,
        category = 1
    ) {
        /**
         * Each subclass wraps the parent's string in its own name, because these plain classes
         * otherwise differ only in the values they pass up.
         */
        override fun toString(): String = "AddTrack(${super.toString()})"
    }

    @Parcelize
    class AddEffect : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_effects,
        nameResId = Strings.action_add_music_effect,
        category = 1
    ) {
        override fun toString(): String = "AddEffect(${super.toString()})"
    }

    @Parcelize
    class AddVoiceRecording : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_track_recording,
        nameResId = Strings.action_add_voice_recording,
        category = 1
    ) {
        override fun toString(): String = "AddVoiceRecording(${super.toString()})"
    }

    @Parcelize
    class Edit : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_track_edit,
        nameResId = Strings.action_edit,
        category = 2
    ) {
        override fun toString(): String = "Edit(${super.toString()})"
    }

    @Parcelize
    class Effects : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_track_effects,
        nameResId = Strings.action_effects,
        category = 2
    ) {
        override fun toString(): String = "Effects(${super.toString()})"
    }

    @Parcelize
    class Delete : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_track_delete,
        nameResId = Strings.action_delete,
        category = 2
    ) {
        override fun toString(): String = "Delete(${super.toString()})"
    }

    @Parcelize
    class Volume : MusicEffectTimelineEditorAction(
        iconAttrResId = Attrs.music_editor_icon_track_volume,
        nameResId = Strings.action_volume,
        category = 3
    ) {
        override fun toString(): String = "Volume(${super.toString()})"
    }
}
