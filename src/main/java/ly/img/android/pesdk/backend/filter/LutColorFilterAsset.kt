package ly.img.android.pesdk.backend.filter

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import androidx.annotation.IntRange

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This class represents a 3D color filter config, used to apply a color filter while the rendering process.
 */

open class LutColorFilterAsset : FilterAsset, FilterAsset.FilterConfigIntensity {

  override val neutralStartPoint = NEUTRAL_START_POINT
  override val defaultIntensityValue = DEFAULT_INTENSITY_VALUE


  /**
   * Contains the image source of the color lut.
   */
  val lutImageSource: ImageSource


  /**
   * Contains the vertical tile count used for this filter.
   */
  val verticalTileCount: Int

  /**
   * Contains the horizontal tile count used for this filter.
   */
  val horizontalTileCount: Int

  /**
   * Size of the lut texture; -1 while unknown. It is not read from the image source on the UI thread.
   */
  var textureSize = -1
    get() {
      // -1 means unknown. On the UI thread the getter returns -1 instead of reading the image
      // size. Elsewhere it caches the source width, taking the LUT as square.
      if (field == -1) {
        if (ThreadUtils.thisIsUiThread()) {
          return field
        }
        field = lutImageSource.size.width
      }
      return field
    }
    private set

  /**
   * Throws if the image source yields no bitmap.
   */
  val colorLut: Bitmap get() = lutImageSource.bitmap!!

  /**
   * create a lut color filter Asset
   *
   * @param id                The id of this Asset.
   * @param verticalTileCount The tile count of the vertical axis of the LUT texture
   * @param lutImageSource      The Bitmap Resource with the lut image
   * @param horizontalTileCount The tile count of the horizontal axis of the LUT texture
   */
  constructor(
    id: String?,
    lutImageSource: ImageSource,
    @IntRange(from = 2, to = 32) verticalTileCount: Int,
    @IntRange(from = 2, to = 32) horizontalTileCount: Int
  ) : super(id!!) {
    this.lutImageSource = lutImageSource
    this.verticalTileCount = verticalTileCount
    this.horizontalTileCount = horizontalTileCount
    this.textureSize = -1
  }

  /**
   * create a lut color filter Asset
   *
   * @param id                The id of this Asset.
   * @param verticalTileCount The tile count of the vertical axis of the LUT texture
   * @param lutImageSource      The Bitmap Resource with the lut image
   * @param horizontalTileCount The tile count of the horizontal axis of the LUT texture
   * @param textureSize         The size of the image size in pixel e.g. 256 or 512 or 1024 or 2048
   */
  constructor(
    id: String?,
    lutImageSource: ImageSource,
    @IntRange(from = 2, to = 32) verticalTileCount: Int,
    @IntRange(from = 2, to = 32) horizontalTileCount: Int,
    @IntRange(from = 64, to = 4096) textureSize: Int
  ) : super(id!!) {
    this.lutImageSource = lutImageSource
    this.verticalTileCount = verticalTileCount
    this.horizontalTileCount = horizontalTileCount
    this.textureSize = textureSize

    // x and (x - 1) is zero only for powers of two and for 0. For example, 512 and 511 = 0, but
    // 384 and 383 = 256.
    if (textureSize and (textureSize - 1) != 0) {
      throw RuntimeException("TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")
    }

    // This only logs. For example, 8x8 tiles in a 512 texture give 64 <= 256 and 8 <= 128, so no
    // warning is logged.
    if (verticalTileCount * horizontalTileCount > 256 || verticalTileCount > textureSize / 4 || horizontalTileCount > textureSize / 4) {
      Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
    }
  }

  /**
   * textureSize is left out, matching hashCode, which uses the same three fields.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as LutColorFilterAsset

    if (verticalTileCount != other.verticalTileCount) return false
    if (horizontalTileCount != other.horizontalTileCount) return false

    return lutImageSource == other.lutImageSource
  }

  override fun hashCode(): Int {
    var result = verticalTileCount
    result = 31 * result + horizontalTileCount
    result = 31 * result + lutImageSource.hashCode()
    return result
  }

  val lutBitmap: Bitmap
    get() {
      val colorLut = lutImageSource.bitmap!!
      // Fills in an unknown size from the bitmap width. A later mismatch with width or height is
      // only logged.
      if (textureSize == -1) {
        textureSize = colorLut.width
      }

      if (verticalTileCount * horizontalTileCount > 256 || verticalTileCount > textureSize / 4 || horizontalTileCount > textureSize / 4) {
        Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
      }

      if (textureSize != colorLut.width || textureSize != colorLut.height) {
        Log.e("Lut", "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. The result will be wrong or in bad quality!")
      }

      return colorLut
    }

  /**
   * Reading textureSize here goes through the getter, so on the UI thread -1 can be written. The
   * field order must match the parcel constructor.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    super.writeToParcel(parcel, flags)
    parcel.writeInt(verticalTileCount)
    parcel.writeInt(horizontalTileCount)
    parcel.writeInt(textureSize)
    parcel.writeParcelable(lutImageSource, flags)
  }

  constructor(parcel: Parcel) : super(parcel) {
    verticalTileCount = parcel.readInt()
    horizontalTileCount = parcel.readInt()
    textureSize = parcel.readInt()
    // Throws if the parcel holds a null image source.
    lutImageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
  }

  override fun describeContents(): Int {
    return 0
  }

  override val configType: Class<out AbstractAsset>
    get() = FilterAsset::class.java

  companion object {
    private const val DEFAULT_INTENSITY_VALUE = 1f
    private const val NEUTRAL_START_POINT = 0f

    @JvmField
    val CREATOR: Parcelable.Creator<LutColorFilterAsset> = object : Parcelable.Creator<LutColorFilterAsset> {
      override fun createFromParcel(source: Parcel): LutColorFilterAsset {
        return LutColorFilterAsset(source)
      }

      override fun newArray(size: Int): Array<LutColorFilterAsset?> {
        return arrayOfNulls(size)
      }
    }

  }
}
