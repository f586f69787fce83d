/*
 * Every argument after alertType has a default, so callers pass only the callbacks and options
 * they need.
 */
package com.fenriro.sdk.cameraui.ui.alert

import androidx.fragment.app.FragmentManager

interface ResetDialogProvider {
    fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean = false,
        doOnStartOver: () -> Unit = {},
        doOnReset: () -> Unit = {},
        doOnCancel: () -> Unit = {},
        doOnBack: () -> Unit = {},
    )
}
