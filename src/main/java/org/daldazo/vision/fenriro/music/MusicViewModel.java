/*
 * Holds state shared between music screens: a LiveData pairing a MusicBean with its File, the
 * chosen MusicCategory, and a search-mode flag.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;

import kotlin.Pair;

public final class MusicViewModel extends ViewModel {

  /**
   * Starts as null, so observers first receive null and must handle it before any pair is posted.
   */
  public final MutableLiveData<Pair<MusicBean, File>> musicFile =
      new MutableLiveData<>(null);

  public MusicCategory musicCategory;

  public boolean searchMode;

  public final MutableLiveData<Pair<MusicBean, File>> getMusicFile() {
    return musicFile;
  }

  public final void setMusicCategory(MusicCategory category) {
    this.musicCategory = category;
  }

  public final boolean isSearchMode() {
    return searchMode;
  }

  public final void setSearchMode(boolean searchMode) {
    this.searchMode = searchMode;
  }
}
