package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * Duotone filter supports 2 custom colors, a light color, and a dark color.
 */

open class DuotoneFilterAsset : FilterAsset, FilterAsset.FilterConfigIntensity {

  /**
   * Intensity starts at 0.5, the same point this filter treats as neutral, so a new duotone asset
   * begins with no visible effect.
   */
  override val defaultIntensityValue = DEFAULT_INTENSITY_VALUE
  override val neutralStartPoint = NEUTRAL_START_POINT

  /**
   * Contains the ARGB color that will be used as the light color of the duotone effect.
   */
  var lightColor: Int = 0x0

  /**
   * Contains the ARGB color that will be used as the dark color of the duotone effect.
   */
  var darkColor: Int = 0x0


  /**
   * create a duotone filter Asset
   *
   * @param id      The id of this Asset.
   * @param lightColor The light color
   * @param darkColor The dark color
   */
  constructor(
    id: String,
    lightColor: Int,
    darkColor: Int

  ) : super(id) {
    this.lightColor = lightColor
    this.darkColor = darkColor
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false
    other as DuotoneFilterAsset

    return lightColor == other.lightColor && darkColor == other.darkColor

  }

  override fun hashCode(): Int {
    var result = 0
    // Each ARGB color is folded into the hash with multiplier 31; Int overflow wraps around
    // and does not throw.
    result = 31 * result + lightColor
    result = 31 * result + darkColor
    return result
  }

  /**
   * The two colors are written after the base fields, and the parcel constructor reads them back
   * in this same order, so both must change together.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
    parcel.writeInt(lightColor)
    parcel.writeInt(darkColor)
  }

  constructor(parcel: Parcel) : super(parcel) {
    lightColor = parcel.readInt()
    darkColor = parcel.readInt()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Reports the base FilterAsset class, so duotone assets share one config type with all other
   * filters.
   */
  override val configType: Class<out AbstractAsset>
    get() = FilterAsset::class.java


  companion object {
    private const val DEFAULT_INTENSITY_VALUE = 0.5f
    private const val NEUTRAL_START_POINT = 0.5f

    @JvmField
    val CREATOR: Parcelable.Creator<DuotoneFilterAsset> = object : Parcelable.Creator<DuotoneFilterAsset> {
      override fun createFromParcel(source: Parcel): DuotoneFilterAsset {
        return DuotoneFilterAsset(source)
      }

      override fun newArray(size: Int): Array<DuotoneFilterAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
