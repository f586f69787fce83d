/*
 * Mutable holder for one sticker category, and each of its fields starts as null.
 */
package ly.img.android.sdk.config

class StickerCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: AssetURI? = null

    @Suppress("ArrayInDataClass")
    var items: Array<ExistingStickerCategoryItem>? = null
}
