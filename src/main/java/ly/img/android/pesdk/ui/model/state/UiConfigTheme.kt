/*
 * Holds the UI theme as a single Int setting, and supports Parcel rebuilding through CREATOR and a
 * public clone.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

open class UiConfigTheme : BrivatixSettings {

  constructor() : super()

  constructor(parcel: Parcel) : super(parcel)

  /**
   * Starts at 0. Unlike the text design settings, it is declared with RevertStrategy.NONE and
   * false instead of PRIMITIVE and true.
   */
  var theme: Int by BrivatixSettings.ValueImp<Int>(
      0,
      Int::class.javaObjectType,
      RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null)

  public override fun clone(): Any = super.clone()

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
      override fun createFromParcel(source: Parcel): UiConfigTheme = UiConfigTheme(source)
      override fun newArray(size: Int): Array<UiConfigTheme?> = arrayOfNulls(size)
    }
  }
}
