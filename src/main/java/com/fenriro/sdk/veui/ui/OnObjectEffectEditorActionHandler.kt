package com.fenriro.sdk.veui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.reflect.KClass

/**
 * Callback surface for effect editor actions.
 */
interface OnObjectEffectEditorActionHandler {

    /**
     * Called to add an effect of the given class, built from creationParams.
     */
    fun handleAddObjectEffect(
        objectEffectClass: KClass<out ObjectEffect>,
        creationParams: ObjectEffect?
    )

    /**
     * Called each time user opens particular effect
     */
    fun handleOpenObjectEffectEditor(
        hostFragment: Fragment,
        containerViewTag: String
    )
}
