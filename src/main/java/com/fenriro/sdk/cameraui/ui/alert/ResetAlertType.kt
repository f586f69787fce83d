package com.fenriro.sdk.cameraui.ui.alert

/** Texts and icon of a reset dialog: the icon is a theme attribute, the rest string resources. */
interface ResetAlertType {
    val messageResId: Int
    val descriptionResId: Int
    val iconResId: Int
    val startOverTextResId: Int
    val resetTextResId: Int
    val cancelTextResId: Int
}
