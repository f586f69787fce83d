/*
 * Contract for showing, updating and hiding a loading dialog on a FragmentManager, with progress
 * given as a percentage from 0 to 100 and a cancel callback that is optional.
 */
package com.fenriro.sdk.veui.ui.loading

import androidx.annotation.IntRange
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType

interface LoadingDialogProvider {

    fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit = {}
    )

    fun publishProgress(@IntRange(from = 0, to = 100) progress: Int)

    fun hide(fragmentManager: FragmentManager)
}
