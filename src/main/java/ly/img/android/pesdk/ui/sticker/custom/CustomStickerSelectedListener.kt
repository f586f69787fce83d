package ly.img.android.pesdk.ui.sticker.custom

import ly.img.android.pesdk.backend.decoder.ImageSource

/** Takes the sticker a custom sticker category picked. */
interface CustomStickerSelectedListener {
    fun onStickerSelected(source: ImageSource)
}
