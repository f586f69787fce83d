/*
 * Lets a ViewModelProvider build MusicFavoriteListViewModel, which needs its paging source as a
 * constructor argument. The same paging instance is passed to every view model this factory
 * creates.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;


public final class MusicFavoriteListViewModelFactory implements ViewModelProvider.Factory {
   public final MusicFavoritePaging paging;


   public MusicFavoriteListViewModelFactory(MusicFavoritePaging paging) {
      Intrinsics.checkNotNullParameter(paging, "paging");
      this.paging = paging;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      // modelClass is only null-checked; the result is always a MusicFavoriteListViewModel cast to
      // T.
      return (T)(new MusicFavoriteListViewModel(this.paging));
   }
}
