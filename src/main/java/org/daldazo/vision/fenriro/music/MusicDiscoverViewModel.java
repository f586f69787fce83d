/*
 * Gives the paged music discovery list a view model: the MusicDiscoverPaging source goes to the
 * ListPagingViewModel base and is also kept in a public field.
 */
package org.daldazo.vision.fenriro.music;

import kotlin.jvm.internal.Intrinsics;


import org.daldazo.vision.fenriro.paging.ListPagingViewModel;

public final class MusicDiscoverViewModel extends ListPagingViewModel<Object> {
   public final MusicDiscoverPaging paging;


   public MusicDiscoverViewModel(MusicDiscoverPaging paging) {
      super(paging);
      Intrinsics.checkNotNullParameter(paging, "paging");
      this.paging = paging;
   }
}
