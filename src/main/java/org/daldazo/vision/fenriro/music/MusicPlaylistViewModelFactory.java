/*
 * Factory that ignores the requested class and always returns a new MusicPlaylistViewModel built
 * with the store given here. Only request that class from it, because the cast is unchecked.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;


public final class MusicPlaylistViewModelFactory implements ViewModelProvider.Factory {

  private final PagingStore paging;

  public MusicPlaylistViewModelFactory(PagingStore paging) {
    Intrinsics.checkNotNullParameter(paging, "paging");
    this.paging = paging;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    Intrinsics.checkNotNullParameter(modelClass, "modelClass");
    return (T) new MusicPlaylistViewModel(this.paging);
  }
}
