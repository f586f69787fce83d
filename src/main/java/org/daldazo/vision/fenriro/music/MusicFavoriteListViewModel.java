/*
 * Gives the paged favorite music list a view model: the MusicFavoritePaging source goes to the
 * ListPagingViewModel base and is also kept as favorites.
 */
package org.daldazo.vision.fenriro.music;

import kotlin.jvm.internal.Intrinsics;


import org.daldazo.vision.fenriro.paging.ListPagingViewModel;

public final class MusicFavoriteListViewModel extends ListPagingViewModel<Object> {
   public final MusicFavoritePaging favorites;

   public MusicFavoriteListViewModel(MusicFavoritePaging paging) {
      super(paging);
      Intrinsics.checkNotNullParameter(paging, "paging");
      this.favorites = paging;
   }
}
