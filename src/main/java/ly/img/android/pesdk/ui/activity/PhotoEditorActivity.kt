package ly.img.android.pesdk.ui.activity

import ly.img.android.BRIVATIXProduct

/** The editor for a photo. */
open class PhotoEditorActivity : EditorActivity() {
    override fun getProduct(): BRIVATIXProduct = BRIVATIXProduct.PESDK
}
