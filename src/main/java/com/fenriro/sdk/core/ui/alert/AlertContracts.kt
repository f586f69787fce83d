package com.fenriro.sdk.core.ui.alert

import android.content.Context
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * Title text of an alert dialog and the drawable shown above it (NO_RESOURCE for none).
 */
@Parcelize
data class AlertDialogTitleData(
    val title: String,
    val iconResId: Int
) : Parcelable

/**
 * Shows a confirmation dialog for an AlertType and runs the callback of the button pressed.
 */
interface ConfirmationDialogProvider {
    fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        isCanceledOnTouchOutside: Boolean = true,
        doOnPositive: () -> Unit = {},
        doOnNegative: () -> Unit = {},
        doOnBack: () -> Unit = {}
    )
}
