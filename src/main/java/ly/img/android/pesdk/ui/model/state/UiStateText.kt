package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** The text colours chosen last; a new text starts with them. */
open class UiStateText : BrivatixState() {
    var textColor = 0xFFFFFFFF.toInt()

    var textBackgroundColor = 0
}
