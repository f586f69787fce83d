/*
 * Supplies the resource IDs for the reset-all alert as one shared ResetAlertType object.
 */
package com.fenriro.sdk.cameraui.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType

internal object ResetChangesAlert : ResetAlertType {
    @StringRes
    override val messageResId = R.string.alert_reset_all_message

    @StringRes
    override val descriptionResId = R.string.alert_reset_all_desc

    /**
     * This is an attribute ID, not a drawable, so the icon is resolved through the current theme.
     */
    @AttrRes
    override val iconResId = R.attr.alert_camera_reset_all

    @StringRes
    override val startOverTextResId = R.string.alert_reset_all_start_over

    @StringRes
    override val resetTextResId = R.string.alert_reset_all_positive

    @StringRes
    override val cancelTextResId = R.string.alert_reset_all_negative
}
