/*
 * Dispatches a view click to one of four static CameraPreviewActivity handlers, chosen by an index
 * fixed when the listener is built, so one class serves every camera control.
 */
package ly.img.android.pesdk.ui.activity;

import android.view.View;

final public class CameraPreviewClickListener implements View.OnClickListener {
  public final int actionIndex;
  public final CameraPreviewActivity activity;

  public CameraPreviewClickListener(CameraPreviewActivity activity, int preEscaping) {
    this.actionIndex = preEscaping;
    this.activity = activity;
  }

  @Override
  final public void onClick(View view) {
    switch (actionIndex) {
      case 0:
        CameraPreviewActivity.onFlashClick(activity, view);
        return;
      case 1:
        CameraPreviewActivity.onGalleryClick(activity, view);
        return;
      case 2:
        CameraPreviewActivity.onShutterClick(activity, view);
        return;
    }
    // Any index other than 0, 1 or 2, negative ones included, lands here.
    CameraPreviewActivity.onSwitchCameraClick(activity, view);
  }
}
