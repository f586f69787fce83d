package ly.img.android.pesdk.ui.activity

import ly.img.android.BRIVATIXProduct

/** The editor for a video. */
open class VideoEditorActivity : EditorActivity() {
    override fun getProduct(): BRIVATIXProduct = BRIVATIXProduct.VESDK
}
