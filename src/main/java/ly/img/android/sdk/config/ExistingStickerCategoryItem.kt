package ly.img.android.sdk.config

/** A sticker of a category, by the identifier of a sticker asset that exists. */
class ExistingStickerCategoryItem(var identifier: String? = null)
