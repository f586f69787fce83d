package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds a new DraftOptionsDialogProvider on each call and ignores the parameters.
 */
internal val PopUpDialogProviderDefinition: Scope.(ParametersHolder) -> PopUpDialogProvider =
    {
        DraftOptionsDialogProvider()
    }
