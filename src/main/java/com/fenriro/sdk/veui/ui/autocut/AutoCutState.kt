/*
 * States of the auto-cut theme screen: loading, restoring or presenting a list of checkable
 * themes, or an error.
 */
package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

internal sealed class AutoCutState {
    object Loading : AutoCutState()
    data class Restoring(val autoCutThemes: List<CheckableData<AutoCutTheme>>) : AutoCutState()
    data class Presenting(val autoCutThemes: List<CheckableData<AutoCutTheme>>) : AutoCutState()
    object Error : AutoCutState()
}
