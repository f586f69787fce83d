/*
 * Holds the frame tool's UI settings: the frames on offer, the option buttons and the quick-option
 * row. frameList is a read-only property over the private delegated frameListValue, so callers
 * change its content only through the setFrameList overloads. optionList and quickOptionsList are
 * public vars with preset items, and hasChanges always reports false.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.frame.R
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigFrame(parcel: Parcel? = null) : BrivatixSettings(parcel) {
  /**
   * Starts empty, and the frameList getter is the only outside access to it.
   */
  private val frameListValue: DataSourceIdItemList<FrameItem> by BrivatixSettings.ValueImp(
      DataSourceIdItemList<FrameItem>(),
      DataSourceIdItemList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )
  /**
   * A getter with no setter, so the list contents can change but the property cannot be
   * reassigned.
   */
  val frameList: DataSourceIdItemList<FrameItem> get() = frameListValue

  var optionList: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp(
      DataSourceArrayList<OptionItem>().apply {
        // Options are added in the order replace (id 5), width (id 3) and opacity (id 4). Labels
        // come from the frame module's R, and icons use the fully qualified ui R because both
        // classes are named R.
        add(FrameOption(5, R.string.pesdk_frame_button_replace, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.brivatix_icon_replace)))
        add(FrameOption(3, R.string.pesdk_frame_button_width, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.brivatix_icon_option_align_resize)))
        add(FrameOption(4, R.string.pesdk_frame_button_opacity, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.brivatix_icon_option_opacity)))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  var quickOptionsList: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp(
      DataSourceArrayList<OptionItem>().apply {
        // The two SpaceFillItem(1) entries sit on either side of the bring-to-front toggle with id
        // 0.
        add(SpaceFillItem(1))
        add(ToggleOption(0, R.string.pesdk_frame_button_bringToFront, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.brivatix_icon_to_front)))
        add(SpaceFillItem(1))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Allows to set the frameList by an array of FrameItems
   */
  fun setFrameList(vararg frameLists: List<FrameItem>) {
    // The list is cleared first and then each list is appended in turn, so setFrameList(listOf(a,
    // b), listOf(c)) leaves a, b, c. With no arguments, the list ends up empty.
    frameList.clear()
    for (frames in frameLists) {
      frameList.addAll(frames)
    }
  }

  fun setFrameList(vararg frameList: FrameItem) {
    // The vararg items are copied into a List and handed to the list's set method.
    this.frameList.set(listOf(*frameList))
  }

  fun setFrameList(frameList: List<FrameItem>) {
    this.frameList.set(frameList)
  }

  /**
   * Always false, whatever frameList, optionList or quickOptionsList contain.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
      override fun createFromParcel(source: Parcel): UiConfigFrame {
        return UiConfigFrame(source)
      }

      override fun newArray(size: Int): Array<UiConfigFrame?> {
        return arrayOfNulls(size)
      }
    }
  }
}
