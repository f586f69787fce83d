package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** The text design layout chosen last; a new text design starts with it. */
open class UiStateTextDesign : BrivatixState() {
    private var layoutIdValue: String? = null

    fun getLayoutId(): String? = layoutIdValue

    fun setLayoutId(id: String?) {
        layoutIdValue = id
    }
}
