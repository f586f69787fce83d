/*
 * Fixes PagingViewModel to PageParams and ListData of items, built from a ListPaging source.
 */
package org.daldazo.vision.fenriro.paging;

import kotlin.jvm.internal.Intrinsics;


public abstract class ListPagingViewModel<ITEM>
    extends PagingViewModel<PageParams, ListData<ITEM>> {

  public ListPagingViewModel(ListPaging<ITEM> paging) {
    super(paging);
    Intrinsics.checkNotNullParameter(paging, "paging");
  }
}
