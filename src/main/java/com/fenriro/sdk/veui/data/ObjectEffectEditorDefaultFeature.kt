/*
 * Supplies default object-effect editor behaviour in which editing never requires a pause. Sticker
 * effects are ignored, and any other non-null effect is handed with its type to the host
 * activity's add handler.
 */
package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class ObjectEffectEditorDefaultFeature : ObjectEffectEditorFeatureProvider {
    override val requirePauseOnObjectEffectEditing: Boolean = false

    override fun handleAction(
        from: WeakReference<Fragment?>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean
    ) {
        // Nothing happens for a sticker, a null effect, a fragment that has been collected, or an
        // activity that does not implement OnObjectEffectEditorActionHandler.
        if (effect is ObjectEffect.StickerEffect) {
            return
        } else {
            (from.get()?.activity as? OnObjectEffectEditorActionHandler)
                ?.handleAddObjectEffect(effectType, effect ?: return)
        }

    }
}
