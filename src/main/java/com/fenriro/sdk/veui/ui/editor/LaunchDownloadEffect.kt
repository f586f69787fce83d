/*
 * Downloads an effect by its title, bound to the view model's coroutine scope.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.effects.Effect

internal suspend fun EditorViewModel.launchDownloadEffect(
    effect: Effect
) {
    arEffectHandler.downloadEffect(effect.title, viewModelScope)
}
