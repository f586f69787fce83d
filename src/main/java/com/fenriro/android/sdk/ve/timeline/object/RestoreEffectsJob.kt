/*
 * Restores object effects into the editor: selects or flags the initial effect, records caption
 * effects, updates the timeline, then starts hi-res sticker loads and blur updates.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import com.fenriro.android.sdk.ve.timeline.actions.EditorAction
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal suspend fun ObjectEffectEditorViewModel.restoreEffectsJob(effects: List<ObjectEffect>) {
    // Handle initial effect type
    val initialEffectUuid = getInitEffectData().uuid
    // A given initial uuid takes priority; the unavailable-type event is posted only when no uuid
    // exists.
    when {
        initialEffectUuid != null -> selectInitialEffectFor(initialEffectUuid)
        !isEffectTypeAvailable(effects) ->
            addEffectEvent.value = Event(
                EditorAction.EffectTypeUnavailable
            )
    }

    //Captions handling
    initialEffects = effects.toList()
    captionEffects = mapCaptionEffects(initialEffects)

    updateTimelineEffects(effects)

    effects
        .filterIsInstance<ObjectEffect.StickerEffect>()
        .forEach {
            // Only stickers that are not yet hi-res start a load.
            if (!it.isHiRes) loadHiResGif(it.uuid, it.uri, it.hiResUrl)
        }

    effects
        .filterIsInstance<ObjectEffect.BlurEffect>()
        .forEach {
            onBlurEffectUpdated(it)
        }
}
