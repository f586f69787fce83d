package org.daldazo.vision.fenriro.paging.list;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.daldazo.vision.fenriro.paging.ListPagingViewModel;
import org.daldazo.vision.fenriro.paging.PagingViewModel;

import org.daldazo.vision.fenriro.paging.ListData;
import org.daldazo.vision.fenriro.paging.PageParams;

/**
 * Bottom sheet base that unwraps ListData into item lists. Subclasses handle only items and supply
 * the view model.
 */
public abstract class BaseListPageBottomSheetFragment<ITEM> extends BaseListBottomSheetFragment<PageParams, ListData<ITEM>> {
  /**
   * Called when a new page arrives.
   *
   * @param allItems The list of all items received so far.
   * @param newItems The list of new items received on current page.
   */
  public abstract void onItemsAppended(List<? extends ITEM> allItems, List<? extends ITEM> newItems);

  /**
   * Called with the items of the loaded data.
   */
  public abstract void onItemsReceived(List<? extends ITEM> allItems);

  /**
   * The current list paging view model.
   */
  public abstract ListPagingViewModel<ITEM> getPagingViewModel();

  /**
   * Final, so every page update reaches subclasses through onItemsAppended with both the full list
   * and the new page.
   */
  @Override public final void onDataChanged(ListData<ITEM> allData, ListData<ITEM> appendData) {
    Intrinsics.checkNotNullParameter(allData, "allData");
    Intrinsics.checkNotNullParameter(appendData, "appendData");
    onItemsAppended(allData.getItems(), appendData.getItems());
  }

  @Override public final void onItemsLoaded(ListData<ITEM> data) {
    Intrinsics.checkNotNullParameter(data, "data");
    onItemsReceived(data.getItems());
  }

  /**
   * The model from getPagingViewModel is used as this sheet's view model.
   */
  @Override public final PagingViewModel<PageParams, ListData<ITEM>> createViewModel() {
    return getPagingViewModel();
  }
}
