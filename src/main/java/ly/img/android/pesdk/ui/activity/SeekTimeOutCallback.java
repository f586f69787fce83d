/*
 * Forwards a TimeOut expiry and its enum tag to a static handler picked by the index given at
 * construction, casting the stored listener to the class that owns that handler.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.TimeOut;

final public class SeekTimeOutCallback implements TimeOut.Callback {
  public final int callbackIndex;
  public final SeekSlider.OnSeekBarChangeListener listener;

  public SeekTimeOutCallback(SeekSlider.OnSeekBarChangeListener listener, int preEscaping) {
      this.callbackIndex = preEscaping;
      this.listener = listener;
  }

  @Override
  final public void onTimeOut(Enum aEnum) {
      switch (callbackIndex) {
        case 0:
              CameraPreviewActivity.handleTimeOut((CameraPreviewActivity) listener, aEnum);
          return;
      }
    // Every index but 0 reaches here, so the listener must then be an OverlayToolPanel or the cast
    // throws.
    OverlayToolPanel.handleTimeOut((OverlayToolPanel) listener, aEnum);
  }
}
