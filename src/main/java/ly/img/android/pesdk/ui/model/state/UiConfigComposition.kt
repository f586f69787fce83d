/*
 * Holds UI settings for the composition panel: whether video clips may be added, the Intent used
 * to pick them, and two quick-option lists built from groups of items. Each property is delegated
 * to BrivatixSettings.ValueImp with its default value and value class. The two lists have private
 * setters, so callers change them only through the setQuickOptionList and
 * setQuickOptionListTrimView overloads, which pass items to the existing list's set. hasChanges
 * and hasNonDefaults always report false, and CREATOR rebuilds an instance from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Built with a null parcel for defaults, or by CREATOR from a Parcel; either way the parcel goes
 * straight to BrivatixSettings.
 */
open class UiConfigComposition(parcel: Parcel? = null) : BrivatixSettings(parcel) {
  /**
   * Defaults to true, and the boxed java.lang.Boolean class is passed as the value type rather
   * than the primitive one.
   */
  var allowAddVideoClips: Boolean by BrivatixSettings.ValueImp(
      true,
      Boolean::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  var addVideoIntent: Intent by BrivatixSettings.ValueImp(
      Intent(Intent.ACTION_PICK).apply {
        // setDataAndType sets the URI and the MIME type in one call, because calling setData and
        // setType separately would let the second call clear what the first set.
        setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
        // EXTRA_MIME_TYPES limits the picker to video, and EXTRA_ALLOW_MULTIPLE lets it return
        // more than one clip at once.
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
      },
      Intent::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  var quickOptionList: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp(
      DataSourceArrayList<OptionItem>().apply {
        // The default has three groups: empty, a play/pause toggle with id 0, then empty.
        // SpaceItem.fillListSpacedByGroups fills this list from those groups.
        SpaceItem.fillListSpacedByGroups(
            list = this,
            groups = listOf(
                emptyList(),
                listOf(
                    ToggleOption(
                        0,
                        R.string.pesdk_editor_title_name,
                        ImageSource.create(R.drawable.brivatix_icon_play_pause_option))
                ),
                emptyList()
            )
        )
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )
    /**
     * Outside code cannot replace the list object itself and must go through the setters below.
     */
    private set

  var quickOptionListTrimView: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp(
      DataSourceArrayList<OptionItem>().apply {
        // The trim-view default groups a delete QuickOptionItem with id 3, then a play/pause
        // toggle with id 2, then an empty group.
        SpaceItem.fillListSpacedByGroups(
            list = this,
            groups = listOf(
                listOf(
                    QuickOptionItem(
                        3,
                        R.string.pesdk_editor_title_name,
                        ImageSource.create(R.drawable.brivatix_icon_delete))
                ),
                listOf(
                    ToggleOption(
                        2,
                        R.string.pesdk_editor_title_name,
                        ImageSource.create(R.drawable.brivatix_icon_play_pause_option))
                ),
                emptyList()
            )
        )
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )
    private set

  /**
   *  Allows to set the quickOptionList by a list of {@link OptionItem}
   */
  fun setQuickOptionList(quickOptionList: List<OptionItem>) {
    // The items are handed to the existing list's set method, because the property's own setter is
    // private.
    this.quickOptionList.set(quickOptionList)
  }

  /**
   *  Allows to set the quickOptionListTrimView by a list of {@link OptionItem}
   */
  fun setQuickOptionListTrimView(quickOptionList: List<OptionItem>) {
    this.quickOptionListTrimView.set(quickOptionList)
  }

  /**
   *  Allows to set the quickOptionList by an array of {@link OptionItem}
   */
  fun setQuickOptionList(vararg quickOptions: OptionItem) {
    // The spread operator copies the vararg array into a List, so a call with no arguments passes
    // an empty list.
    quickOptionList.set(listOf(*quickOptions))
  }

  /**
   *  Allows to set the quickOptionListTrimView by an array of {@link OptionItem}
   */
  fun setQuickOptionListTrimView(vararg quickOptions: OptionItem) {
    quickOptionListTrimView.set(listOf(*quickOptions))
  }

  /**
   * Always false, whatever the two quick-option lists or the intent currently hold.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  override fun hasNonDefaults(): Boolean {
    return false
  }

  @BrivatixEvents
  object Event {
    private const val CLASS = "UiConfigComposition"
    /**
     * Resolves to "UiConfigComposition.CONFIG_DIRTY", which is the event name prefixed with the
     * class constant.
     */
    const val CONFIG_DIRTY = "$CLASS.CONFIG_DIRTY"
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigComposition> {
      override fun createFromParcel(source: Parcel): UiConfigComposition {
        return UiConfigComposition(source)
      }

      // Returns an array of the requested size with every slot null.
      override fun newArray(size: Int): Array<UiConfigComposition?> {
        return arrayOfNulls(size)
      }
    }
  }
}
