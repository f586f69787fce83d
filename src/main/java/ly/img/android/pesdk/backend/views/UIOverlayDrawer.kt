package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/** Draws on the UI overlay above the editor's stage. */
interface UIOverlayDrawer {
    fun getWillDrawUi(): Boolean

    fun onDrawUI(canvas: Canvas)
}
