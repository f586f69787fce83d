/*
 * Factory that ignores the requested class and always returns a new MusicSearchResultViewModel
 * with its SearchPagingStore. The cast is unchecked, so it is meant for that class alone.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;


public final class MusicSearchResultViewModelFactory implements ViewModelProvider.Factory {

  private final SearchPagingStore paging;

  public MusicSearchResultViewModelFactory(SearchPagingStore paging) {
    Intrinsics.checkNotNullParameter(paging, "paging");
    this.paging = paging;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    Intrinsics.checkNotNullParameter(modelClass, "modelClass");
    return (T) new MusicSearchResultViewModel(this.paging);
  }
}
