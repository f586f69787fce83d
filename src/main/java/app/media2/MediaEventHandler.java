/*
 * Callback contract that handles a MediaSourceItem together with a LicenseManager.
 */
package app.media2;

import app.player.MediaSourceItem;

public interface MediaEventHandler {
  void handle(LicenseManager manager, MediaSourceItem item);
}
