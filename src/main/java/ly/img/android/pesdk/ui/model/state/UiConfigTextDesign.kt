/*
 * Holds the settings for the text design panel: the quick-option bar, the selectable layouts, the
 * option row, the text colors, and the default layout and default text color. Each list and
 * default is a BrivatixSettings.ValueImp delegated property, and CREATOR rebuilds the object from
 * a Parcel through the constructor. The two defaults start as null and are filled on first read
 * from the head of textDesignList or of the color list, then kept, so the order of those lists
 * decides what a new text design starts with. onCreate trims the option row by product once the
 * base class setup has run.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorOptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignOption
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Passing a Parcel, as CREATOR does, hands it straight to BrivatixSettings; calling with no
 * argument passes null instead.
 */
open class UiConfigTextDesign(parcel: Parcel? = null) : BrivatixSettings(parcel) {

  /**
   * Sets or gets the list of [OptionItem] options to show in the [TextDesignPanel].
   * You can use this to "disable" actions for clearness or to remove features from your ui
   */
  var quickOptionList: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp<DataSourceArrayList<OptionItem>>(
      DataSourceArrayList<OptionItem>().apply {
        // Items are added in this order, and the two SpaceFillItem(1) entries sit between the
        // groups of buttons.
        add(TextDesignQuickOption(5))
        add(TextDesignQuickOption(2))
        add(SpaceFillItem(1))
        add(TextDesignInvertOption(0))
        add(ToggleOption(1, R.string.pesdk_textDesign_button_bringToFront,
            ly.img.android.pesdk.ui.R.drawable.brivatix_icon_to_front))
        add(SpaceFillItem(1))
        add(HistoryOption(3, ly.img.android.pesdk.ui.R.drawable.brivatix_icon_undo, false))
        add(HistoryOption(4, ly.img.android.pesdk.ui.R.drawable.brivatix_icon_redo, false))
      }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * Gets the list of [TextDesignItem] to show in the [TextDesignPanel] to change the layout of the text design.
   */
  val textDesignList: DataSourceIdItemList<TextDesignItem> by BrivatixSettings.ValueImp<DataSourceIdItemList<TextDesignItem>>(
      DataSourceIdItemList<TextDesignItem>().apply {
        // The first entry is the one getDefaultLayout falls back to when no default id has been
        // set, so moving an item to the head changes the starting layout. Each item pairs a layout
        // class's ID with its label string and its icon.
        add(TextDesignItem(TextDesignBlocks.ID, R.string.pesdk_textDesign_asset_blocks,
            ImageSource.create(R.drawable.brivatix_icon_text_design_blocks)))
        add(TextDesignItem(TextDesignRotated.ID, R.string.pesdk_textDesign_asset_rotated,
            ImageSource.create(R.drawable.brivatix_icon_text_design_rotated)))
        add(TextDesignItem(TextDesignBlocksLight.ID, R.string.pesdk_textDesign_asset_blocksLight,
            ImageSource.create(R.drawable.brivatix_icon_text_design_blocks_light)))
        add(TextDesignItem(TextDesignEqualWidth.ID, R.string.pesdk_textDesign_asset_equalWidth,
            ImageSource.create(R.drawable.brivatix_icon_text_design_equal_width)))
        add(TextDesignItem(TextDesignMasked.ID, R.string.pesdk_textDesign_asset_masked,
            ImageSource.create(R.drawable.brivatix_icon_text_design_masked)))
        add(TextDesignItem(TextDesignCelebrate.ID, R.string.pesdk_textDesign_asset_celebrate,
            ImageSource.create(R.drawable.brivatix_icon_text_design_celebrate)))
        add(TextDesignItem(TextDesignSunshine.ID, R.string.pesdk_textDesign_asset_sunshine,
            ImageSource.create(R.drawable.brivatix_icon_text_design_sunshine)))
        add(TextDesignItem(TextDesignMaskedBadge.ID, R.string.pesdk_textDesign_asset_maskedBadge,
            ImageSource.create(R.drawable.brivatix_icon_text_design_masked_badge)))
        add(TextDesignItem(TextDesignBlocksCondensed.ID, R.string.pesdk_textDesign_asset_blocksCondensed,
            ImageSource.create(R.drawable.brivatix_icon_text_design_blocks_condensed)))
        add(TextDesignItem(TextDesignCelebrateSimple.ID, R.string.pesdk_textDesign_asset_celebrateSimple,
            ImageSource.create(R.drawable.brivatix_icon_text_design_celebrate_simple)))
        add(TextDesignItem(TextDesignEqualWidthFat.ID, R.string.pesdk_textDesign_asset_equalWidthFat,
            ImageSource.create(R.drawable.brivatix_icon_text_design_equal_width_fat)))
        add(TextDesignItem(TextDesignWatercolor.ID, R.string.pesdk_textDesign_asset_watercolor,
            ImageSource.create(R.drawable.brivatix_icon_text_design_watercolor)))
        add(TextDesignItem(TextDesignParticles.ID, R.string.pesdk_textDesign_asset_particles,
            ImageSource.create(R.drawable.brivatix_icon_text_design_particles)))
        add(TextDesignItem(TextDesignMaskedSpeechBubble.ID, R.string.pesdk_textDesign_asset_maskedSpeechBubble,
            ImageSource.create(R.drawable.brivatix_icon_text_design_masked_speech_bubble)))
        add(TextDesignItem(TextDesignMaskedSpeechBubbleComic.ID,
            R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic,
            ImageSource.create(R.drawable.brivatix_icon_text_design_masked_speech_bubble_comic)))
        add(TextDesignItem(TextDesignMultiline.ID, R.string.pesdk_textDesign_asset_multiline,
            ImageSource.create(R.drawable.brivatix_icon_text_design_multiline)))
      }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * Gets the list of [OptionItem] options to show in the [TextDesignPanel].
   * You can use this to "disable" actions for clearness or to remove features from your ui
   */
  val optionList: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp<DataSourceArrayList<OptionItem>>(
      DataSourceArrayList<OptionItem>().apply {
        // The 8 given here is the id that onCreate matches on, so changing it without changing
        // that check keeps the option in every product.
        add(TextDesignOption(8, R.string.pesdk_textDesign_button_duration,
            ImageSource.create(ly.img.android.pesdk.ui.R.drawable.brivatix_icon_option_sprite_duration)))
        add(
            TextDesignColorOptionItem(6,
                0xffffffff.toInt()))
        add(TextDesignOption(7, R.string.pesdk_textDesign_button_layout,
            ImageSource.create(R.drawable.brivatix_icon_option_text_design_layout)))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * Private backing list for the text colors. Outside code reads it through textColorList and
   * changes it through the setTextColorList overloads, because the property itself is a val.
   */
  private val colorListValue: DataSourceArrayList<ColorItem> by BrivatixSettings.ValueImp<DataSourceArrayList<ColorItem>>(
      DataSourceArrayList<ColorItem>().apply {
        // Order matters: defaultTextColor takes the first entry that is not a ColorPipetteItem, so
        // with this list the first entry becomes the default color.
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_whiteColor, ColorAsset(0xffffffff.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_grayColor, ColorAsset(0xff7d7d7d.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_blackColor, ColorAsset(0xff000000.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xff66ccff.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_blueColor, ColorAsset(0xff6686ff.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_purpleColor, ColorAsset(0xff8666ff.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_orchidColor, ColorAsset(0xffbd67e3.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_pinkColor, ColorAsset(0xffff65cb.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_redColor, ColorAsset(0xffe75050.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_orangeColor, ColorAsset(0xfff28855.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_goldColor, ColorAsset(0xfffecc66.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_yellowColor, ColorAsset(0xfffff763.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_oliveColor, ColorAsset(0xffcbff65.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_greenColor, ColorAsset(0xff9cef96.toInt())))
        add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xff54ffea.toInt())))
      }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * Null means no color has been chosen yet. defaultTextColor fills it lazily from the color list,
   * and setDefaultTextColor overwrites it.
   */
  private var defaultTextColorValue: Int? by BrivatixSettings.ValueImp<Int?>(
      null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * Null means no layout has been chosen yet. getDefaultLayout fills it lazily, and
   * setDefaultLayoutId can put it back to null.
   */
  private var defaultLayoutIdValue: String? by BrivatixSettings.ValueImp<String?>(
      null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null)

  /**
   * This returns the default TextDesign layout id to show the user at the start.
   * Will apply the first [TextDesignItem] found in the list of [TextDesignItem].
   */
  fun getDefaultLayout(): String {
    // An id that has been set wins outright, even if no TextDesignItem in textDesignList carries
    // it; the list is consulted only while the value is null.
    return defaultLayoutIdValue ?: run {
      // A size is never negative, so this only catches the empty list, which throws rather than
      // producing a layout id.
      if (textDesignList.size <= 0) {
        throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item" +
            " or set UiConfigTextDesign.setDefaultLayoutId((String id)")
      }
      // The first item's id is stored, so later calls return it without reading the list again.
      // For example, after a call returns the first item's id, setTextDesignList with a list
      // lacking that item still leaves getDefaultLayout returning the old id until
      // setDefaultLayoutId(null) is called.
      val id = textDesignList[0].id
      defaultLayoutIdValue = id

      id
    }
  }

  /**
   * Sets the default layout id to use, the id should target the id of a [TextDesignItem].
   */
  fun setDefaultLayoutId(id: String?): UiConfigTextDesign {
    // Passing null clears the stored id, so the next getDefaultLayout call takes the head of
    // textDesignList again. Returns this so that calls can be chained.
    defaultLayoutIdValue = id

    return this
  }

  /**
   * Same lazy pattern as getDefaultLayout: a color set through setDefaultTextColor is returned as
   * is; otherwise the color list decides once and the result is stored.
   */
  val defaultTextColor: Int
    get() = defaultTextColorValue ?: run {
      // This catches only the empty list; a list made only of pipette items passes this check.
      if (colorListValue.size <= 0) {
        throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item" +
            " or set UiConfigTextDesign.setDefaultTextColor(int color)")
      }
      // Pipette items are skipped, so with the list [pipette, red, blue] the default is red. If
      // every item is a ColorPipetteItem, firstOrNull returns null and the !! throws a
      // NullPointerException instead of the RuntimeException above.
      val color = colorListValue.firstOrNull { it !is ColorPipetteItem }!!.data.color
      // Stored like the layout id, so later changes to the color list leave this default as it
      // was.
      defaultTextColorValue = color

      color
    }

  /**
   * This sets the default text color of the Text, it may differ from the color defined in [UiConfigTextDesign.textColorList].
   */
  fun setDefaultTextColor(color: Int): UiConfigTextDesign {
    // The color need not appear in textColorList. It replaces any stored value and is what
    // defaultTextColor returns from then on; the method returns this for chaining.
    defaultTextColorValue = color
    return this
  }

  /**
   * Gets the list of [ColorItem] options to show in the [TextDesignPanel].
   */
  val textColorList: ArrayList<ColorItem>
    get() = colorListValue

  /**
   * Use this function to specify a list of color to use for the text.
   */
  fun setTextColorList(textColorList: ArrayList<ColorItem>) {
    // The delegated property is a val, so the new items go through the existing list's set method
    // instead of a reassignment. A default color that is already stored is not touched.
    colorListValue.set(textColorList)
  }

  /**
   * Use this function to specify a list of colors to use for the text.
   */
  fun setTextColorList(vararg textColorList: ColorItem) {
    // The spread turns the vararg array into a List for the same set call.
    colorListValue.set(listOf(*textColorList))
  }

  /**
   * Use this function to specify a list of text design layouts to use for the text.
   */
  fun setTextDesignList(vararg textDesignList: TextDesignItem) {
    // textDesignList is a val, so the layouts go in through its set method. A default id already
    // stored by getDefaultLayout stays as it was.
    this.textDesignList.set(listOf(*textDesignList))
  }

  /**
   * Use this function to specify a list of text design layouts to use for the text.
   */
  fun setTextDesignList(textDesignList: List<TextDesignItem>) {
    // List form of the vararg overload above; it passes the list straight to set.
    this.textDesignList.set(textDesignList)
  }

  /**
   * The trimming below runs on each onCreate call. A repeat finds no matching option and removes
   * nothing.
   */
  override fun onCreate() {
    super.onCreate()

    // The duration option (id 8) is removed unless the product is the VESDK.
    if (product !== BRIVATIXProduct.VESDK) {
      // The product is compared by reference with !==. removeAll drops every option whose id is 8,
      // not only the first match.
      optionList.removeAll { it.id == 8 }
    }
  }

  /**
   * Always false, whatever the lists or defaults hold after the setters above.
   */
  override fun hasNonDefaults(): Boolean = false

  /**
   * Widens clone() to public so code outside the class hierarchy can copy these settings. The copy
   * itself comes from BrivatixSettings.
   */
  public override fun clone(): Any = super.clone()

  companion object {

    // @JvmField exposes CREATOR as a plain static field on the class, which is where Android's
    // Parcelable mechanism looks for it.
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
      // Reading goes through the Parcel constructor, which passes the parcel on to
      // BrivatixSettings.
      override fun createFromParcel(source: Parcel): UiConfigTextDesign = UiConfigTextDesign(source)
      // Returns an array of nulls of the requested size, as Parcelable.Creator.newArray expects.
      override fun newArray(size: Int): Array<UiConfigTextDesign?> = arrayOfNulls(size)
    }
  }
}
