package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.AnyThread

import kotlin.reflect.KProperty

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * A FilterAsset is the base asset for filters that can be applied to a texture.
 */
open class FilterAsset : AbstractAsset {

  /**
   * Marks the filter types that have an intensity config.
   */
  interface FilterConfigIntensity

  /**
   * Defines the point which represents neutral intensity.
   * The neutral state means the filter would have no affect
   * Usually 0 for LutColorFilterAsset; 0.5f for DuotoneFilterAsset
   */
  open val neutralStartPoint = 0f

  /**
   * The default intensity value for the filter usually 1
   */
  open val defaultIntensityValue = 1f

  /**
   * Stays true until the first drawTextureFiltered call, which clears it.
   */
  var needSetup = true
  private val setupBlocks = mutableListOf<SetupInit<*>>()


  /**
   * Lazy value registered with this asset when it is created. Its initializer runs only on the
   * first drawTextureFiltered call, so reading value before then yields null despite the non-null
   * type.
   */
  internal inner class SetupInit<T : Any>(internal var initializer: () -> T) {
    private var _value: Any? = null

    // A SetupInit created after the first draw is added to a list that is never run again, so its
    // initializer never executes.
    init {
      setupBlocks.add(this)
    }

    @Suppress("UNCHECKED_CAST")
    val value: T
      get() = _value as T

    fun init() {
      _value = initializer()
    }

    override fun toString(): String {
      return value.toString()
    }

    // Lets a property be declared as `val x by SetupInit { ... }`.
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value
  }

  open fun glSetup() {}

  open fun onDrawTextureFiltered(texture: GlTexture) {}

  /**
   * Runs the pending setup blocks and [glSetup] once, then draws the texture filtered.
   *
   * @param texture The [GlTexture] that should be drawn
   */
  fun drawTextureFiltered(texture: GlTexture) {
    // The flag is cleared before the blocks run, so if a block or glSetup throws, setup is not
    // retried on the next draw.
    if (needSetup) {
      needSetup = false
      setupBlocks.forEach { it.init() }
      setupBlocks.clear()
      glSetup()
    }
    onDrawTextureFiltered(texture)
  }

  /**
   * Gives information containing this FilterAsset intensity config.
   *
   * @return true if it contains a intensity config; false otherwise.
   */

  fun hasIntensityConfig(): Boolean {
    // Only the marker interface decides this, not any intensity values.
    return this is FilterConfigIntensity
  }


  /**
   * create a filter Asset
   *
   * @param id The id of this Asset
   */
  @AnyThread
  constructor(id: String) : super(id)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
  }

  constructor(parcel: Parcel) : super(parcel)

  override fun describeContents(): Int {
    return 0
  }

  override val configType: Class<out AbstractAsset>
    get() = FilterAsset::class.java

  companion object {
    /**
     * This is the id of the none filter which will have no filter effect.
     */
    const val NONE_FILTER_ID = "brivatix_filter_none"

    /**
     * This is the none filter which will have no filter effect.
     */
    @JvmField
    val NONE_FILER = FilterAsset(NONE_FILTER_ID)

    @JvmField
    val CREATOR: Parcelable.Creator<FilterAsset> = object : Parcelable.Creator<FilterAsset> {
      override fun createFromParcel(source: Parcel): FilterAsset {
        return FilterAsset(source)
      }

      override fun newArray(size: Int): Array<FilterAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
