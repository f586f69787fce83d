/*
 * Paging view model for search results, built on a SearchPagingStore that is passed to
 * ListPagingViewModel; it adds nothing else.
 */
package org.daldazo.vision.fenriro.music;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.ListPagingViewModel;


public final class MusicSearchResultViewModel extends ListPagingViewModel<Object> {

  private final SearchPagingStore paging;

  public MusicSearchResultViewModel(SearchPagingStore paging) {
    super(paging);
    Intrinsics.checkNotNullParameter(paging, "paging");
    this.paging = paging;
  }
}
