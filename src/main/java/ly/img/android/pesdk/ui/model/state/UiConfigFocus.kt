/*
 * Holds the focus tool's option list, delegated to BrivatixSettings.ValueImp with five FocusOption
 * entries as its default, and provides a Parcel CREATOR for restoring it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.panels.item.FocusOption
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigFocus(parcel: Parcel? = null) : BrivatixSettings(parcel) {
  var optionList: DataSourceArrayList<FocusOption> by BrivatixSettings.ValueImp(
      DataSourceArrayList<FocusOption>().apply {
        // The default entries use ids 0 through 4 and are added in ascending order.
        add(FocusOption(0))
        add(FocusOption(1))
        add(FocusOption(2))
        add(FocusOption(3))
        add(FocusOption(4))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Always false, whatever optionList holds; hasNonDefaults is left to BrivatixSettings here.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
      override fun createFromParcel(source: Parcel): UiConfigFocus {
        return UiConfigFocus(source)
      }

      override fun newArray(size: Int): Array<UiConfigFocus?> {
        return arrayOfNulls(size)
      }
    }
  }
}
