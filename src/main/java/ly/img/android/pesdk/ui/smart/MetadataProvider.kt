package ly.img.android.pesdk.ui.smart

/** A dialog that asks the user for the metadata of a sticker (a smart sticker's text, ...). */
interface MetadataProvider {
    fun setStickerMetadataListener(listener: StickerMetadataListener)
}
