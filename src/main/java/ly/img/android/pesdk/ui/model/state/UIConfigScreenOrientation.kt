package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/**
 * This configuration model holds the screen orientation settings of the editor.
 */
open class UIConfigScreenOrientation(parcel: Parcel? = null) : BrivatixSettings(parcel), Parcelable {

  /**
   * activityInfoId holds an ActivityInfo.SCREEN_ORIENTATION_* value. MANIFEST's -1 equals
   * SCREEN_ORIENTATION_UNSPECIFIED.
   */
  enum class Mode(val activityInfoId: Int) {
    /** Sets the Editor to portrait mode */
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),

    /** Sets the Editor to landscape mode. */
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),

    /** On sensor mode the Editor can switch between portrait top to
     * bottom and portrait bottom to top.
     * If the used device have sensors which also allows the landscape mode
     * also landscape right and landscape left is supported.
     */
    SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),

    /** On locked mode the Editor stays the same orientation. */
    LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),

    /** To decide the right orientation, just read the Manifest Orientation for the Editor Activity. */
    MANIFEST(-1)
  }

  /**
   * [BrivatixEvents] of [UIConfigScreenOrientation]
   *
   * @see UIConfigScreenOrientation
   */
  @BrivatixEvents
  object Event {
    /**
     * Event names are built from this prefix, so changing it renames every event string that
     * listeners match.
     */
    private const val CLASS = "UIConfigScreenOrientation"

    /** Called when the screen orientation change */
    const val ORIENTATION_MODE_CHANGE = "$CLASS.ORIENTATION_MODE_CHANGE"
  }

  /**
   * This is the screen orientation mode the PhotoEditor.
   * Default value is [Mode.MANIFEST].
   *
   * @see UIConfigScreenOrientation.Mode
   */
  var mode: Mode by ValueImp(
    Mode.MANIFEST,
    Mode::class.java,
    RevertStrategy.NONE,
    true,
    arrayOf(Event.ORIENTATION_MODE_CHANGE),
    null, null, null, null, null
  )

  /**
   * javaObjectType gives the boxed Integer class, which allows the null default. The empty event
   * array means changes notify no one.
   */
  internal var manifestValue: Int? by ValueImp<Int?>(
    null,
    Int::class.javaObjectType,
    RevertStrategy.NONE,
    true,
    arrayOf<String>(),
    null, null, null, null, null
  )

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  companion object {
    // @JvmField exposes CREATOR as a static field, which is where the Parcelable framework looks
    // for it.
    @JvmField
    val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
      override fun createFromParcel(source: Parcel): UIConfigScreenOrientation = UIConfigScreenOrientation(source)

      override fun newArray(size: Int): Array<UIConfigScreenOrientation?> = arrayOfNulls(size)
    }
  }
}
