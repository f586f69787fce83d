/*
 * Shows a popup for parent and anchor views with optional confirm and cancel callbacks, returning
 * the window.
 */
package com.fenriro.sdk.core.ui

import android.view.View
import android.widget.PopupWindow

interface PopUpDialogProvider {
    fun show(
        parent: View,
        anchor: View,
        onPopUpConfirm: (() -> Unit) = {},
        onPopUpCanceled: (() -> Unit) = {},
    ) : PopupWindow
}
