/*
 * Shows a popup with edit and delete buttons just below an anchor view and returns the PopupWindow
 * so the caller can dismiss it. Each button closes the popup before it runs its own action. The
 * popup width is half of the device display width.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.LayoutDraftsPopupBinding

/**
 * Default implementation of PopUpDialogProvider showing the draft options popup
 *
 */
internal class DraftOptionsDialogProvider : PopUpDialogProvider {

    override fun show(
            parent: View,
            anchor: View,
            doOnFirstAction: () -> Unit,
            doOnSecondAction: () -> Unit
    ): PopupWindow {
        // The layout is inflated with no parent because the popup window is the only container it
        // gets.
        val binding = LayoutDraftsPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)
        val popupWindow = PopupWindow(anchor.context).apply {
            // The popup gets a transparent background together with isOutsideTouchable, so a touch
            // outside it can dismiss it without showing any visible frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = binding.root
            isOutsideTouchable = true
        }

        with(binding) {
            draftOptionsEditButton.setOneFirePerIntervalClickListener {
                // The popup is dismissed before the action runs, so the action never runs with the
                // popup still on screen.
                popupWindow.dismiss()
                doOnFirstAction.invoke()
            }
            draftOptionsDeleteButton.setOneFirePerIntervalClickListener {
                popupWindow.dismiss()
                doOnSecondAction.invoke()
            }
        }

        // On a display 1080 px wide this gives 1080 * 50 / 100 = 540 px, because the width comes
        // from the system display metrics and not from the parent view.
        popupWindow.width = (Resources.getSystem().displayMetrics.widthPixels * DEFAULT_SCREEN_WIDTH_PERCENT / 100).toInt()

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The top-left corner of the popup goes at the anchor's left edge and bottom edge in
        // screen coordinates; for an anchor at (40, 200) that is 80 px tall, the point is (40,
        // 280).
        val point = Point(location[0], location[1] + anchor.height)

        with(popupWindow) {
            showAtLocation(parent, Gravity.NO_GRAVITY, point.x, point.y)
        }
        return popupWindow
    }

    companion object {
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 50f
    }

}
