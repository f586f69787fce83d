/*
 * Callbacks for taps on a search row and on its delete control, each given the row's position.
 */
package org.daldazo.vision.fenriro.music.search;

public interface OnSearchItemClickListener {
  void onDeleteClick(int position);

  void onItemClick(int position);
}
