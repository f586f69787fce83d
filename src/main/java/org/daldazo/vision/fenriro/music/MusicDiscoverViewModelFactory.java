/*
 * Lets a ViewModelProvider build MusicDiscoverViewModel, which has no no-argument constructor. The
 * paging source given to this factory is passed to every view model it creates, so all of them
 * read from the same source.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;


public final class MusicDiscoverViewModelFactory implements ViewModelProvider.Factory {
   public final MusicDiscoverPaging paging;


   public MusicDiscoverViewModelFactory(MusicDiscoverPaging paging) {
      Intrinsics.checkNotNullParameter(paging, "paging");
      this.paging = paging;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      // modelClass is only null-checked; the result is always a MusicDiscoverViewModel cast to T.
      return (T)(new MusicDiscoverViewModel(this.paging));
   }
}
