/*
 * Builds a brush option whose thumbnail is generated by tinting a fill drawable with the current
 * color over a fixed background. The color can change after construction through setColor, and
 * only the color is parcelled. The fill source is rebuilt from drawable resources on every
 * construction.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.ColorFillSource

class BrushColorOption : BrushOption {
    /**
     * Not parcelled, so an item restored from a Parcel builds a new one from the same two
     * resources.
     */
    private val colorFillSource: ColorFillSource = ColorFillSource(
        ImageSource.create(R.drawable.brivatix_icon_option_selected_brush_color_bg),
        ImageSource.create(R.drawable.brivatix_icon_option_selected_brush_color_fill)
    )
    private var color: Int = 0

    constructor(id: Int, color: Int) : super(id, ly.img.android.pesdk.ui.brush.R.string.pesdk_brush_button_color) {
        this.color = color
    }

    constructor(parcel: Parcel) : super(parcel) {
        color = parcel.readInt()
    }

    /**
     * Later thumbnail calls reflect the new color; a bitmap created earlier is not changed.
     */
    fun setColor(color: Int) {
        this.color = color
    }

    @WorkerThread
    override fun getThumbnailBitmap(): Bitmap {
        return getThumbnailBitmap(1)
    }

    @WorkerThread
    override fun getThumbnailBitmap(sampleSize: Int): Bitmap {
        // The sample size is ignored, so both overloads produce the same colored bitmap for the
        // current color.
        return colorFillSource.getColoredBitmap(color)
    }

    /**
     * Reports no static thumbnail, since the bitmap depends on the mutable color.
     */
    override fun hasStaticThumbnail(): Boolean = false

    override fun isSelectable(): Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The color is written after the superclass data, in the same order the parcel constructor
        // reads it back.
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushColorOption> = object : Parcelable.Creator<BrushColorOption> {
            override fun createFromParcel(source: Parcel): BrushColorOption {
                return BrushColorOption(source)
            }

            override fun newArray(size: Int): Array<BrushColorOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
