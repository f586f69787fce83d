package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** The category the video library showed last. */
open class UiStateVideoLibrary : BrivatixState() {
    var selectedCategory = 0
}
