/*
 * Paging list view model for music categories that passes its Paging to ListPagingViewModel and
 * also keeps it in a field; list items are typed as Object.
 */
package org.daldazo.vision.fenriro.music;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.paging.ListPagingViewModel;


public final class MusicCategoryListViewModel extends ListPagingViewModel<Object> {

    public final Paging paging;

    public MusicCategoryListViewModel(Paging paging) {
        super(paging);
        Intrinsics.checkNotNullParameter(paging, "paging");
        this.paging = paging;
    }
}
