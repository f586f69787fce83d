package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/** An asset of the editor (sticker, font, frame, filter ...), known by its id within its type. */
abstract class AbstractAsset : Parcelable {

    /** An asset that stands for several variants. */
    interface MultiAsset

    val id: String

    /** True for an asset made for one editing session, e.g. a picked image sticker. */
    var isTemporary = false
        private set

    /** The type under which the asset is kept in the [ly.img.android.pesdk.backend.model.state.AssetConfig]. */
    abstract val configType: Class<out AbstractAsset>

    constructor(id: String) {
        this.id = id
    }

    constructor(parcel: Parcel) {
        id = parcel.readString()!!
        isTemporary = parcel.readByte() != 0.toByte()
    }

    fun flagAsTemporary() {
        isTemporary = true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeByte(if (isTemporary) 1 else 0)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass && (other as AbstractAsset).id == id

    override fun hashCode(): Int = id.hashCode()
}
