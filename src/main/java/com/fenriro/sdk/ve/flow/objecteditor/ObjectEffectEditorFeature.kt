/*
 * Asks the hosting activity to open an object effect editor, either for an existing effect or for
 * a new one of the given type. Every instance reports requirePauseOnObjectEffectEditing as true.
 */
package com.fenriro.sdk.ve.flow.objecteditor

import androidx.fragment.app.Fragment

import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler

import java.lang.ref.WeakReference

import kotlin.reflect.KClass

class ObjectEffectEditorFeature : ObjectEffectEditorFeatureProvider {

    override val requirePauseOnObjectEffectEditing: Boolean = true

    /**
     * Nothing happens if the fragment is gone, is not attached to an activity, or its activity
     * does not implement OnObjectEffectEditorActionHandler. A null effect is passed through to the
     * editor fragment unchanged.
     */
    override fun handleAction(
        from: WeakReference<Fragment?>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean
    ) {
        (from.get()?.activity as? OnObjectEffectEditorActionHandler)?.let {
            it.handleOpenObjectEffectEditor(
                ObjectEffectEditorFragment.newInstance(videoRanges, effect, effectType, isCaptions),
                "ObjectEffectEditorFragment"
            )
        }
    }
}
