/*
 * Holds the watermark options: an optional image, its relative size, its inset and its alignment.
 * Each value is held by a ValueImp delegate that is given the event name for that value. Size and
 * inset are stored in private backing values, so every public write is clamped before it is
 * stored. The Creator rebuilds an instance by passing the Parcel to the constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.utils.clamp

open class WatermarkSettings(parcel: Parcel? = null) : BrivatixSettings(parcel) {
  @BrivatixEvents
  object Event {
    @Suppress("UNUSED")
    private const val CLASS = "WatermarkSettings"

    /**
     * Each event name is the class name plus a suffix, for example "WatermarkSettings.IMAGE".
     */
    const val IMAGE = CLASS + ".IMAGE"
    const val ALIGNMENT = CLASS + ".ALIGNMENT"
    const val SIZE = CLASS + ".SIZE"
    const val INSET = CLASS + ".INSET"
  }

  var image: ImageSource? by BrivatixSettings.ValueImp(
    null, ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.IMAGE),
    null, null, null, null, null
  )

  private var sizeValue: Float by BrivatixSettings.ValueImp(
    0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.SIZE),
    null, null, null, null, null
  )

  private var insetValue: Float by BrivatixSettings.ValueImp(
    0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.INSET),
    null, null, null, null, null
  )

  /**
   * Relative size of the watermark.
   *
   * Values below 0 or bigger 1 will be clamped.
   * The default value is 0.2
   */
  var size: Float
    get() = sizeValue
    set(value) {
      // The stored size stays within 0 to 1: a value of 1.5 is stored as 1.0, and -0.1 is stored
      // as 0.0.
      sizeValue = value.clamp(0.0f, 1.0f)
    }

  /**
   * Controls the inset/margin of the watermark.
   *
   * Values below 0 or bigger 0.5 will be clamped.
   * The default value is 0.05
   */
  var inset: Float
    get() = insetValue
    set(value) {
      // The upper bound here is 0.5, not 1, so a value of 0.7 is stored as 0.5.
      insetValue = value.clamp(0.0f, 0.5f)
    }

  enum class Alignment {
    CENTER,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  var alignment: Alignment by BrivatixSettings.ValueImp(
    Alignment.TOP_RIGHT, Alignment::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.ALIGNMENT),
    null, null, null, null, null
  )

  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
      override fun createFromParcel(source: Parcel): WatermarkSettings {
        // The parcel constructor restores the state that was written to the parcel.
        return WatermarkSettings(source)
      }

      override fun newArray(size: Int): Array<WatermarkSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
