package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** The assets the editor offers, per asset type, each type in the order the assets were added. */
open class AssetConfig : BrivatixSettings {

    constructor() : super()

    /** The assets come after the values, each with its class (see [writeToParcel]). */
    constructor(parcel: Parcel?) : super(parcel) {
        if (parcel != null) {
            repeat(parcel.readInt()) {
                parcel.readParcelable<AbstractAsset>(AbstractAsset::class.java.classLoader)?.let { addAsset(arrayOf(it)) }
            }
        }
    }

    /** The assets of one type, by id; adding an asset with a known id replaces it. */
    class AssetMap<T : AbstractAsset> : Iterable<T> {
        private val assets = LinkedHashMap<String, T>()

        @Synchronized
        fun add(asset: T): AssetMap<T> = apply { assets[asset.id] = asset }

        @Synchronized
        operator fun get(id: String): T? = assets[id]

        val size: Int
            @Synchronized get() = assets.size

        @Synchronized
        override fun iterator(): Iterator<T> = ArrayList(assets.values).iterator()
    }

    private val assetMaps = HashMap<Class<*>, AssetMap<*>>()

    @Synchronized
    fun <T : AbstractAsset> getAssetMap(type: Class<T>): AssetMap<T> {
        @Suppress("UNCHECKED_CAST")
        return assetMaps.getOrPut(type) { AssetMap<T>() } as AssetMap<T>
    }

    /** Adds each asset to the map of its type. */
    fun addAsset(assets: Array<AbstractAsset>) {
        for (asset in assets) {
            @Suppress("UNCHECKED_CAST")
            (getAssetMap(asset.configType) as AssetMap<AbstractAsset>).add(asset)
        }
    }

    /** The assets travel with the settings (an editor started by an intent gets them from the parcel). */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val assets = synchronized(this) { assetMaps.values.flatMap { it } }
        dest.writeInt(assets.size)
        for (asset in assets) dest.writeParcelable(asset, flags)
    }

    override fun hasNonDefaults(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<AssetConfig>(size)
        }
    }
}
