package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.annotations.BrivatixEvents;
import ly.img.android.pesdk.backend.layer.ColorPipetteUILayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.utils.TimeOut;

/**
 * Creative state of the ColorPipette. User is able to sample a color from the image.
 */
public class ColorPipetteState extends AbsUILayerState implements TimeOut.Callback<Enum<?>> {
  public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
    public ColorPipetteState createFromParcel(Parcel source) {
      return new ColorPipetteState(source);
    }

    public ColorPipetteState[] newArray(int size) {
      return new ColorPipetteState[size];
    }
  };
  /**
   * Weight of the running average in setColor: each sample contributes 1 / SMOOTH_COLOR_COUNT. It
   * also sets the smoothing delay.
   */
  private static int SMOOTH_COLOR_COUNT = 10;
  private final AtomicBoolean isPipetteColorDirty = new AtomicBoolean(true);
  private float positionX = -1;
  private float positionY = -1;
  @ColorInt
  private int color = 0x0;
  @ColorInt
  private int smoothColor = 0x0;
  @ColorInt
  private int previewColor = 0x0;
  private final TimeOut<Enum<?>> smoothTimer = new TimeOut<Enum<?>>(null).addCallback(this);
  private Bitmap bufferBitmap = null;
  private final Lock bufferLock = new ReentrantLock();
  private final Lock previewLock = new ReentrantLock();
  private Bitmap preview = null;

  public ColorPipetteState() {
  }

  /**
   * Fires once samples have stopped arriving for the smoothing delay. The smoothed color then
   * snaps to the last sampled color, so it never stays short of it.
   */
  @Override
  public void onTimeOut(Enum<?> identifier) {
    if (isInEditMode()) {
      smoothColor = color;
      dispatchEvent(Event.SMOOTH_COLOR);
    }
  }

  /**
   * Returns the current color
   *
   * @return Current color
   */
  @ColorInt
  public int getColor() {
    return color;
  }

  /**
   * Sets the current pixel color
   *
   * @param color Current color
   */
  public void setColor(int color) {
    // Alpha is forced to 255, so sampled colors are always opaque.
    color = color | 0xff000000;

    int oldAlpha = Color.alpha(smoothColor);
    int newAlpha = Color.alpha(color);
    int oldRed = Color.red(smoothColor);
    int newRed = Color.red(color);
    int oldGreen = Color.green(smoothColor);
    int newGreen = Color.green(color);
    int oldBlue = Color.blue(smoothColor);
    int newBlue = Color.blue(color);

    // Exponential moving average with weight 0.1 for the new sample: red moving from 0 to 200
    // gives 20, then 38, and so on. smoothColor starts as 0x0, so its alpha climbs too; the first
    // call gives round(25.5 + 0.001) = 26.
    float keepNew = 1f / SMOOTH_COLOR_COUNT;
    float keepOld = 1f - keepNew;

    smoothColor = Color.argb(Math.round((oldAlpha * keepOld) + (newAlpha * keepNew) + 0.001f),
        Math.round((oldRed * keepOld) + (newRed * keepNew)),
        Math.round((oldGreen * keepOld) + (newGreen * keepNew)),
        Math.round((oldBlue * keepOld) + (newBlue * keepNew)));

    if (this.color != color) {
      this.color = color;
      dispatchEvent(Event.COLOR);
    }

    // Keeps signalling until the average reaches the sampled color or the timer snaps it there.
    if (color != smoothColor) {
      dispatchEvent(Event.SMOOTH_COLOR);
    }

    // Restarts the delay on every sample: 1000 * 10 / 60 = 166 ms with integer division.
    smoothTimer.setTimeOut(1000 * SMOOTH_COLOR_COUNT / 60);
  }

  @Override
  public boolean isSingleton() {
    return true;
  }

  @NonNull
  @Override
  public LayerI createLayer() {
    return new ColorPipetteUILayer(getSettingsHandler());
  }

  @Nullable
  @Override
  public String getLayerToolId() {
    return null;
  }

  @Nullable
  @Override
  public Integer layerCanvasMode() {
    return 2;
  }

  @Override
  public boolean hasNonDefaults() {
    return false;
  }

  public void setColorDirtyFlag() {
    isPipetteColorDirty.set(true);
  }

  /**
   * If the color is dirty this will remove the dirty flag and also return it. The next time this
   * method is called without a new {@link #setColorDirtyFlag()} cal it will return false.
   *
   * @return true if the color was marked as dirty before
   */

  public boolean getAndRemoveColorDirtyFlag() {
    // Atomic, so with several pollers only one gets true per setColorDirtyFlag call.
    return isPipetteColorDirty.compareAndSet(true, false);
  }

  /**
   * @return position x of a last sample or -1 if none was taken
   */
  public float getPositionX() {
    return positionX;
  }

  /**
   * @return position y of a last sample or -1 if none was taken
   */
  public float getPositionY() {
    return positionY;
  }

  /**
   * Sets the last sampled position.
   *
   * @param positionX the x coordinate of the position
   * @param positionY the y coordinate of the position
   */
  public void setPosition(float positionX, float positionY) {
    // Negative coordinates are clamped to 0. hasInitialPosition accepts both coordinates at 0 or
    // above, so a sample on the left or top edge reads as set.
    this.positionX = Math.max(positionX, 0);
    this.positionY = Math.max(positionY, 0);
    dispatchEvent(Event.POSITION);
  }

  /**
   * Return true if a last sample position is set.
   *
   * @return true if a valid sample positions was set
   */
  public boolean hasInitialPosition() {
    return positionX >= 0 && positionY >= 0;
  }

  /**
   * This returns a smoothed color of the {@link #getColor()}.
   *
   * @return a smoothed Color
   * @see #setColor(int)
   */
  public int getSmoothColor() {
    return smoothColor;
  }

  /**
   * Only the base state is parcelled; color, position and preview start fresh after a restore.
   */
  public ColorPipetteState(Parcel in) {
    super(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public void setPreview(int[] imageAsInt, int width, int height) {
    bufferLock.lock();

    // Double buffer: the spare bitmap is filled while only bufferLock is held, so preview readers
    // are not blocked. It is recreated only when the size changes.
    Bitmap bufferBitmap = this.bufferBitmap;

    if (bufferBitmap == null || bufferBitmap.getWidth() != width || bufferBitmap.getHeight() != height) {
      bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    // Center pixel of the row-major array: a 3x3 preview has 9 values and takes index 4.
    // imageAsInt must hold at least width * height values.
    previewColor = imageAsInt[(imageAsInt.length - 1) / 2];
    bufferBitmap.setPixels(imageAsInt, 0, width, 0, 0, width, height);
    {
      // Swap under previewLock; the old preview becomes the spare for the next call.
      previewLock.lock();
      this.bufferBitmap = preview;
      this.preview = bufferBitmap;
      previewLock.unlock();
    }

    bufferLock.unlock();
  }

  public void takeColorFromPreview() {
    setColor(previewColor);
  }

  @Nullable
  public Bitmap lockPreview() {
    previewLock.lock();
    return preview;
  }

  public void unlockPreview() {
    previewLock.unlock();
  }

  public void updateSmoothColor() {
    smoothColor = color;
    dispatchEvent(Event.SMOOTH_COLOR);
  }

  public void setPreview(Bitmap bufferBitmap) {
    // Takes over the given bitmap without bufferLock; the previous preview becomes the spare.
    previewLock.lock();
    this.bufferBitmap = preview;
    this.preview = bufferBitmap;
    previewLock.unlock();
  }

  @BrivatixEvents
  public static final class Event {
    private static final String CLASS = "ColorPipetteState.";
    public static final String STATE_REVERTED = CLASS + "STATE_REVERTED";
    /**
     * This event is send if the sampled color is updated.
     */
    public static final String COLOR = CLASS + "COLOR";
    /**
     * This event is send if the position for the {@link ColorPipetteState#getColor()} is updated.
     */
    public static final String POSITION = CLASS + "POSITION";
    /**
     * This event is send if the smoothed color is updated.
     */
    public static final String SMOOTH_COLOR = CLASS + "SMOOTH_COLOR";
  }

}
