package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState

/** The sticker category shown last and the sticker whose metadata dialog is open. */
open class UiStateSticker : BrivatixState() {
    var selectedCategory = 0

    var selectedMetadataImageStickerAsset: ImageStickerAsset? = null
}
