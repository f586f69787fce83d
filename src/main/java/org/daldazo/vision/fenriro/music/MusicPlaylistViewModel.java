/*
 * Paging view model built on a PagingStore; it passes the store to ListPagingViewModel and adds no
 * behavior of its own.
 */
package org.daldazo.vision.fenriro.music;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.ListPagingViewModel;


public final class MusicPlaylistViewModel extends ListPagingViewModel<Object> {

  private final PagingStore paging;

  public MusicPlaylistViewModel(PagingStore paging) {
    super(paging);
    Intrinsics.checkNotNullParameter(paging, "paging");
    this.paging = paging;
  }
}
