/*
 * Wraps FragmentManager transactions for adding, replacing and clearing fragments, and shows
 * InfoAlertDialogFragment. Each helper begins and commits its own transaction within one call.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment

fun FragmentManager.addFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false
) {
    beginTransaction().also { transaction ->
        transaction.add(containerId, fragment, tag)
        if (addToBackStack) {
            // The fragment tag also serves as the back stack entry name.
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }
}

fun FragmentManager.removeAllFragmentsImmediate() {
    val transaction = this.beginTransaction()

    // Remove all fragments currently added to this manager
    val fragments = fragments
    for (fragment in fragments) {
        transaction.remove(fragment)
    }
    // commitNow runs the removals synchronously, so they are done when this returns.
    transaction.commitNow()
}

fun FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false,
    allowStateLoss: Boolean = false
) {
    this.beginTransaction().also { transaction ->
        transaction
            .replace(containerId, fragment, tag)
            .setReorderingAllowed(true)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // commitAllowingStateLoss does not throw once state is saved, but the change can be lost
        // when the state is restored.
        if (allowStateLoss) {
            transaction
                .commitAllowingStateLoss()
        } else {
            transaction
                .commit()
        }
    }
}

fun FragmentManager.showInfoAlertDialog(
    msg: String,
    btnTitle: String,
    canceledOnTouchOutside: Boolean = true,
    onBtnClick: () -> Unit,
    onBack: () -> Unit = {},
) {
    // A fixed tag is used, so repeated calls add separate dialogs under the same tag.
    InfoAlertDialogFragment().apply {
        message = msg
        allowButtonTitle = btnTitle
        allowButtonAction = onBtnClick
        actionOnBack = onBack
        this.canceledOnTouchOutside = canceledOnTouchOutside
    }.show(this, "InfoAlertDialogFragment")
}
