package ly.img.android.pesdk.ui.smart

/** Takes the metadata a MetadataProvider asked for. */
interface StickerMetadataListener {
    fun setMetadata(data: Map<String, String>)
}
