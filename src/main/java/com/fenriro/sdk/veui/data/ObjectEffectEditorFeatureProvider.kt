/*
 * Contract for deciding whether playback pauses during object-effect editing and for handling an
 * editor action on an effect type, with an optional effect, video ranges and a captions flag.
 */
package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

interface ObjectEffectEditorFeatureProvider {
    val requirePauseOnObjectEffectEditing : Boolean

    fun handleAction(
        from: WeakReference<Fragment?>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean
    )
}
