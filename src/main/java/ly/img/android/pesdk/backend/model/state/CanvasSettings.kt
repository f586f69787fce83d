package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** How the stage treats new layers: a new sticker or text is selected at once (the default). */
open class CanvasSettings : BrivatixState() {
    var autoSelectSprites = true
}
