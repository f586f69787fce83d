/*
 * Shows a popup just below an anchor view with two buttons: discard changes and update draft. Each
 * button dismisses the popup and then runs the caller's matching callback. The width is a fixed
 * share of the screen width. The window is returned so the caller can dismiss it later.
 */
package com.fenriro.sdk.veui.ui.editor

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
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.LayoutEditorBackPopupBinding

internal class EditorBackDialogProvider : PopUpDialogProvider {
    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {
        val binding = LayoutEditorBackPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)

        val deniedWindow = PopupWindow(anchor.context).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = binding.root
            isOutsideTouchable = true

            binding.editorDiscardChangesButton.setOneFirePerIntervalClickListener {
                dismiss()
                doOnFirstAction()
            }

            binding.editorUpdateDraftButton.setOneFirePerIntervalClickListener {
                dismiss()
                doOnSecondAction()
            }
            // Uses the system display width, so 65f / 100 * 1080 px gives 702 px.
            width = (DEFAULT_SCREEN_WIDTH_PERCENT / 100 * Resources.getSystem().displayMetrics.widthPixels).toInt()
        }

        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        // Left edge lines up with the anchor's left edge. Top sits below the anchor's bottom edge
        // plus the margin dimension.
        val deniedPopUpAnchorPoint = Point(
            anchorLocation[0],
            anchorLocation[1] + anchor.height + anchor.context.resources.getDimensionPixelSize(R.dimen.editor_back_dialog_margin)
        )
        // With NO_GRAVITY, x and y are taken as the popup's top-left screen position.
        deniedWindow.showAtLocation(parent, Gravity.NO_GRAVITY, deniedPopUpAnchorPoint.x, deniedPopUpAnchorPoint.y)

        return deniedWindow
    }

    companion object {
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 65f
    }
}
