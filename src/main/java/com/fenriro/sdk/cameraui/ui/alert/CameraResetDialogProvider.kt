/*
 * Shows the camera reset confirmation dialog and removes any earlier instance found under the same
 * fragment tag first. It reads the title, icon, description and three button labels from resource
 * ids carried by the ResetAlertType. It then builds a CameraResetDialogFragment, sets the four
 * callbacks on it, and shows it.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData

class CameraResetDialogProvider(private val context: Context) : ResetDialogProvider {
    override fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean,
        doOnStartOver: () -> Unit,
        doOnReset: () -> Unit,
        doOnCancel: () -> Unit,
        doOnBack: () -> Unit,
    ) {
        // The same tag string is used for this lookup and for show below, so removing a leftover
        // instance first keeps two of these dialogs from stacking.
        val oldDialog = fragmentManager.findFragmentByTag("CameraResetDialogFragment")
        if (oldDialog != null) {
            fragmentManager
                .beginTransaction()
                .remove(oldDialog)
                .commit()
        }

        // iconResId is treated as a theme attribute and resolved to a concrete resource id, so the
        // icon shown follows the current theme.
        CameraResetDialogFragment.Builder()
            .setTitleData(
                AlertDialogTitleData(
                    context.getString(alertType.messageResId),
                    context.getResIdFromThemeAttribute(alertType.iconResId)
                )
            )
            .setDescription(context.getString(alertType.descriptionResId))
            .setStartOverButtonText(context.getString(alertType.startOverTextResId))
            .setResetButtonText(context.getString(alertType.resetTextResId))
            .setCancelButtonText(context.getString(alertType.cancelTextResId))
            .setCanceledOnTouchOutside(canceledOnTouchOutside)
            .build()
            .apply {
                // The callbacks are set as properties on the built fragment, not passed through
                // the Builder.
                this.doOnStartOver = doOnStartOver
                this.doOnReset = doOnReset
                this.doOnCancel = doOnCancel
                this.doOnBack = doOnBack
            }
            .show(fragmentManager, "CameraResetDialogFragment")
    }
}
