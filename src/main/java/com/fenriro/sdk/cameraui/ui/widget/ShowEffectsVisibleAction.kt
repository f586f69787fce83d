/*
 * Sets the given layout to View.VISIBLE each time it is invoked, nothing more.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import android.widget.LinearLayout

internal class ShowEffectsVisibleAction(
    val layout: LinearLayout
) : Function0<Unit> {

    override fun invoke() {
        layout.visibility = View.VISIBLE
    }
}
