/*
 * show sets the text and makes the parent visible, then posts hideLater; hide, whether that post
 * runs it or a caller does, drops any pending hide and sets the parent GONE.
 */
package org.daldazo.vision.fenriro.util;

import android.view.View;
import android.widget.TextView;

import org.daldazo.vision.fenriro.R;

/** A toast drawn inside the screen's own toast parent, shown for two seconds. */
public final class ToastView {
  private final View parent;
  /**
   * One Runnable instance is kept so that removeCallbacks can match the one posted earlier.
   */
  private final Runnable hideLater = this::hide;

  public ToastView(View parent) {
    this.parent = parent;
  }

  public void show(String message) {
    ((TextView) parent.findViewById(R.id.toast_text)).setText(message);
    parent.setVisibility(View.VISIBLE);
    // A pending hide from an earlier show is dropped, so each message stays up for the full two
    // seconds.
    parent.removeCallbacks(hideLater);
    parent.postDelayed(hideLater, 2000);
  }

  public void hide() {
    parent.removeCallbacks(hideLater);
    parent.setVisibility(View.GONE);
  }
}
