package ly.img.android.sdk.config

/** The uri of an asset (a sticker, a thumbnail ...). */
class AssetURI(var uri: String? = null)
