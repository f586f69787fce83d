/*
 * Builds a toggle list option with an extra activated flag. The flag is copied onto the bound
 * view's activated state and carried through Parcel round trips after the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

open class ActivatableOption : ToggleOption {
    var activated: Boolean = false

    @JvmOverloads
    constructor(
        id: Int,
        titleResId: Int,
        @DrawableRes iconResId: Int,
        activated: Boolean = false,
        layout: Int = R.layout.brivatix_list_item_activatable_option
    ) : super(id, titleResId, ImageSource.create(iconResId), true, layout) {
        this.activated = activated
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the flag after the superclass fields, matching the order in writeToParcel; 1 means
        // activated and any other value means not.
        activated = parcel.readInt() == 1
    }

    override fun onBind(item: View) {
        super.onBind(item)
        // Applied on every bind, so a recycled view takes this option's flag instead of keeping
        // the one from its previous item.
        item.isActivated = activated
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (activated) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivatableOption> {
            override fun createFromParcel(source: Parcel): ActivatableOption {
                return ActivatableOption(source)
            }

            override fun newArray(size: Int): Array<out ActivatableOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
