package org.daldazo.vision.fenriro.paging;

import in.s_2;

import pagedlist.ListData;
import pagedlist.ListPaging;
import pagedlist.PageParams;

/**
 * Paging view model whose pages are requested with PageParams and delivered as ListData of ITEM.
 */
public abstract class ListPagingViewModel<ITEM>
    extends PagingViewModel<PageParams, ListData<ITEM>> {

  public ListPagingViewModel(ListPaging<ITEM> paging) {
    super(paging);
    s_2.i(paging, "paging");
  }
}
