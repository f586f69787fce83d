/*
 * Shows one confirmation dialog for an AlertType. Any dialog already under the tag is removed
 * first. A new EditorAlertDialogFragment is then built from the type's strings and theme-attribute
 * icon, given the caller's callbacks, and shown.
 */
package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import java.lang.ref.WeakReference

internal class EditorConfirmationDialogProvider : ConfirmationDialogProvider {

    override fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        isCanceledOnTouchOutside: Boolean,
        doOnPositive: () -> Unit,
        doOnNegative: () -> Unit,
        doOnBack: () -> Unit
    ) {
        // Drops any dialog already added under this tag, so repeated calls do not stack dialogs
        // under the same tag.
        fragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.let {
            fragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }

        // This check comes after the removal, so a collected context still clears the old dialog
        // but shows nothing new.
        val context = contextRef.get() ?: return
        val dialogFragment = EditorAlertDialogFragment
            .Builder()
            .setTitleData(
                AlertDialogTitleData(
                    context.getString(alertType.messageResId),
                    context.getResIdFromThemeAttribute(alertType.iconResId)
                )
            )
            .setDescription(context.getString(alertType.descriptionResId))
            .setPositiveButtonText(context.getString(alertType.positiveTextResId))
            .setNegativeButtonText(context.getString(alertType.negativeTextResId))
            .setCanceledOnTouchOutside(isCanceledOnTouchOutside)
            .build()

        dialogFragment.apply {
            this.doOnPositive = doOnPositive
            this.doOnNegative = doOnNegative
            this.doOnBack = doOnBack
        }.show(fragmentManager, "EditorAlertDialogFragment")
    }
}
