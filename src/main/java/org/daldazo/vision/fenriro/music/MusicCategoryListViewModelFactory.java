/*
 * ViewModelProvider factory that builds a MusicCategoryListViewModel around the Paging supplied at
 * construction.
 */
package org.daldazo.vision.fenriro.music;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;


public final class MusicCategoryListViewModelFactory implements ViewModelProvider.Factory {

    public final Paging paging;

    public MusicCategoryListViewModelFactory(Paging paging) {
        Intrinsics.checkNotNullParameter(paging, "paging");
        this.paging = paging;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Ignores modelClass and always builds a MusicCategoryListViewModel cast to T; each call
        // creates a new view model sharing the same Paging.
        return (T) (new MusicCategoryListViewModel(this.paging));
    }

}
