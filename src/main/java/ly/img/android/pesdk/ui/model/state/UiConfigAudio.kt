package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This configuration model holds the audio settings of the editor UI.
 */
open class UiConfigAudio(parcel: Parcel? = null) : BrivatixSettings(parcel) {

  /**
   * [BrivatixEvents] of [UiConfigAudio]
   *
   * @see UiConfigAudio
   */
  @BrivatixEvents
  object Event {
    /**
     * Event names use this prefix, not the class name. Listeners must match the full string, for
     * example "UiConfigAudioComposition.CONFIG_DIRTY".
     */
    private const val CLASS = "UiConfigAudioComposition"

    /** This will be triggered when something on the configuration changes. */
    const val CONFIG_DIRTY = "$CLASS.CONFIG_DIRTY"
  }

  /**
   * Return the [AbstractIdItem] audio track list which is associated with the given [listId].
   *
   * @param[listId] of the audio track
   */
  fun getAudioTrackList(listId: String?) = audioTrackLists.findById(listId)

  /**
   * Contains the list of [OptionItem] options.
   */
  var quickOptionList: DataSourceArrayList<OptionItem> by ValueImp(
    run {
      val list = DataSourceArrayList<OptionItem>()

      // Each inner list is one group, and the helper writes into finalList in place. The delete
      // quick option has id 1 and the play/pause toggle has id 0.
      SpaceItem.fillListSpacedByGroups(
        allGroupElements = listOf(
          listOf(
            QuickOptionItem(
              1,
              R.string.pesdk_editor_title_name,
              ImageSource.create(R.drawable.brivatix_icon_delete)
            )
          ),

          listOf(
            ToggleOption(
              0,
              R.string.pesdk_editor_title_name,
              ImageSource.create(R.drawable.brivatix_icon_play_pause_option)
            )
          ),

          emptyList()
        ),
        finalList = list
      )

      // The list filled above becomes the default value of the property.
      list
    },
    DataSourceArrayList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>(),
    null, null, null, null, null
  )
    /**
     * The reference is only assigned inside this class. The setQuickOptionList overloads change
     * contents by calling set on the existing instance.
     */
    private set

  /**
   * Contains list of [AbstractIdItem] audio track lists which have different options to choose audio track.
   *
   * @see [getAudioTrackList]
   */
  private var audioTrackListsValue: DataSourceIdItemList<AbstractIdItem> by ValueImp(
    DataSourceIdItemList<AbstractIdItem>(),
    DataSourceIdItemList::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Returns a data source list with [AbstractIdItem] audio track lists which have different options
   * to choose audio track.
   */
  val audioTrackLists: DataSourceIdItemList<AbstractIdItem>
    get() = audioTrackListsValue

  /** Sets a data source list with [AbstractIdItem] audio track lists. */
  fun setAudioTrackLists(value: List<AbstractIdItem>) {
    // Calls set on the current list instead of replacing it, so code already holding
    // audioTrackLists keeps the same object.
    audioTrackLists.set(value)
  }

  /** Sets an array with [AbstractIdItem] audio track lists. */
  fun setAudioTrackLists(vararg value: AbstractIdItem) {
    // The vararg array is copied into a List before being passed to set.
    audioTrackLists.set(listOf(*value))
  }

  /** Sets a list with [OptionItem] quick options. */
  fun setQuickOptionList(quickOptionList: List<OptionItem>) {
    this.quickOptionList.set(quickOptionList)
  }

  /** Sets an array with [OptionItem] quick options. */
  fun setQuickOptionList(vararg quickOptions: OptionItem) {
    quickOptionList.set(listOf(*quickOptions))
  }

  /**
   * This is the license check function for this configuration class.
   *
   * @return the value of [hasFeature] returns if the feature is included in the license.
   * @see [Feature.AUDIO]
   */
  final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.AUDIO)

  /**
   * Both always return false, whatever the lists contain, so this config never reports non-default
   * values or changes.
   */
  override fun hasNonDefaults() = false
  override fun hasChanges() = false

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
      override fun createFromParcel(source: Parcel): UiConfigAudio = UiConfigAudio(source)

      override fun newArray(size: Int): Array<UiConfigAudio?> = arrayOfNulls(size)
    }
  }
}
