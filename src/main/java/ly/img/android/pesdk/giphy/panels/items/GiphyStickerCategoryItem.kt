/*
 * A sticker category item that opens GiphyStickerFragment. When it has no thumbnail source, it
 * shows a Giphy icon chosen to contrast with the app's background color. getThumbnailBitmap works
 * out the relative luminance of that theme color: dark backgrounds get the light icon and light
 * backgrounds get the dark icon. The public constructors take either a string resource or a name
 * (default "giphy") plus an optional thumbnail. Every constructor passes the same fixed ID to the
 * superclass.
 */
package ly.img.android.pesdk.giphy.panels.items

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat

import kotlin.math.roundToInt

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.feed.GiphyStickerFragment
import ly.img.android.pesdk.ui.giphy_sticker.R
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem

class GiphyStickerCategoryItem : CustomStickerCategoryItem {

    constructor(parcel: Parcel) : super(parcel)

    override fun getThumbnailBitmap(): Bitmap? = getThumbnailBitmap(1)

    /**
     * An explicit thumbnailSource always wins. Otherwise the icon depends on the theme background
     * color, scaled to dpSize on both sides.
     */
    override fun getThumbnailBitmap(dpSize: Int): Bitmap? {
        val imageSource = thumbnailSource

        return if (imageSource != null)
            imageSource.bitmap
        else if (isDarkTheme(
                ResourcesCompat.getColor(
                    ImageSource.getResources(),
                    ly.img.android.pesdk.ui.R.color.brivatix_background_color,
                    PESDK.getAppContext().theme
                ))
        )
            // Worked example: black gives 0 and pure red gives 54/255 ≈ 0.21, both below 0.5, so
            // the light icon is used. White gives 1.0, so the dark icon is used.
            lightIcon.getBitmap(dpSize, dpSize, false)
        else
            darkIcon.getBitmap(dpSize, dpSize, false)
    }

    private var lightIcon = ImageSource.create(R.drawable.brivatix_giphy_icon_light)
    private var darkIcon = ImageSource.create(R.drawable.brivatix_giphy_icon_dark)

    // Relative luminance of the color, normalized to 0..1.
    private fun isDarkTheme(color: Int) =
        (Color.red(color) * 0.2126f + Color.green(color) * 0.7152f + Color.blue(color) * 0.0722f).roundToInt() / 255f < 0.5

    @JvmOverloads
    constructor(@StringRes id: Int, thumbnailSource: ImageSource? = null)
            : super(ID, GiphyStickerFragment::class.java, id, thumbnailSource)

    @JvmOverloads
    constructor(name: String = "giphy", thumbnailSource: ImageSource? = null)
            : super(ID, GiphyStickerFragment::class.java, name, thumbnailSource)

    override fun hasStaticThumbnail() = false

    companion object {
        /**
         * Shared by every instance, whichever constructor built it.
         */
        const val ID = "brivatix_sticker_category_giphy"

        @JvmField
        val CREATOR = object : Parcelable.Creator<GiphyStickerCategoryItem> {
            // Restores the item through the Parcel constructor, which defers entirely to
            // CustomStickerCategoryItem.
            override fun createFromParcel(source: Parcel) = GiphyStickerCategoryItem(source)
            override fun newArray(size: Int) = arrayOfNulls<GiphyStickerCategoryItem?>(size)
        }
    }
}
