/*
 * Builds a paged list screen of music categories on top of BaseMusicFragment. The view model is
 * built lazily through a factory that holds this fragment's PagingStore. The base class's
 * callbacks for a first page and for appended pages both hand the full list to the adapter.
 * getItemBinders registers one binder whose tile clicks open a MusicCategoryListFragment through
 * the child fragment manager. The back button calls dismiss.
 */
package org.daldazo.vision.fenriro.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import org.daldazo.vision.fenriro.databinding.CeFragmentMusicPlaylistBinding;
import org.daldazo.vision.fenriro.paging.ListPagingViewModel;
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.collections.MapsKt;

public final class MusicPlaylistFragment extends BaseMusicFragment<Object> {

  /**
   * Created with each fragment instance and handed to the factory. The factory runs only when this
   * fragment's ViewModelStore has no MusicPlaylistViewModel yet; otherwise the existing view
   * model, with the store it was built with, is returned.
   */
  private final PagingStore paging = new PagingStore();

  private final Lazy viewModel = LazyKt.lazy(new Function0<MusicPlaylistViewModel>() {
    @Override
    public MusicPlaylistViewModel invoke() {
      ViewModelProvider provider = new ViewModelProvider(MusicPlaylistFragment.this,
          new MusicPlaylistViewModelFactory(paging));
      return provider.get(MusicPlaylistViewModel.class);
    }
  });

  private CeFragmentMusicPlaylistBinding binding;

  public MusicPlaylistFragment() {
  }

  private static final void onCloseClick(MusicPlaylistFragment fragment, View it) {
    fragment.dismiss();
  }

  @Override
  public ListPagingViewModel<Object> getPagingViewModel() {
    // Returns the lazily built view model, so the first call here or in getViewModel creates it.
    return (ListPagingViewModel<Object>) this.getViewModel();
  }

  @Override
  public void onItemsAppended(List<? extends Object> allData, List<? extends Object> appendData) {
    Intrinsics.checkNotNullParameter(allData, "allData");
    Intrinsics.checkNotNullParameter(appendData, "appendData");
    // The whole accumulated list is submitted rather than just the new page; appendData is only
    // null-checked.
    this.getAdapter()
        .submitList((List<Object>) allData);
  }

  @Override
  public void onItemsReceived(List<? extends Object> data) {
    Intrinsics.checkNotNullParameter(data, "data");
    this.getAdapter()
        .submitList((List<Object>) data);
  }

  public final MusicPlaylistViewModel getViewModel() {
    return (MusicPlaylistViewModel) this.viewModel.getValue();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // attachToRoot is false because the fragment returns the root itself and the container
    // attaches it.
    CeFragmentMusicPlaylistBinding binder = CeFragmentMusicPlaylistBinding.inflate(inflater, container, false);
    Intrinsics.checkNotNullExpressionValue(binder, "inflate(inflater, container, false)");
    this.binding = binder;
    if (this.binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    return binder.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    CeFragmentMusicPlaylistBinding binding = null;
    // Throws if onCreateView has not stored the binding before this runs.
    if (this.binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    } else {
      binding = this.binding;
    }

    binding.backButton.setOnClickListener( view1 -> {
      onCloseClick(this, view1);
    });
  }

  @Override
  public Map<Class<? extends Object>, FeedListAdapter.FeedItemViewBinder<Object, RecyclerView.ViewHolder>> getItemBinders() {
    Function1<MusicCategory, Unit> itemClick = new Function1<MusicCategory, Unit>() {
      public final void showCategory(MusicCategory it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The dialog is shown with the child fragment manager under the tag "category_list", so it
        // belongs to this fragment.
        MusicCategoryListFragment.Companion.newInstance(it)
            .show(MusicPlaylistFragment.this.getChildFragmentManager(), "category_list");
      }

      @Override
      public Unit invoke(MusicCategory musicCategory) {
        showCategory(musicCategory);
        return Unit.INSTANCE;
      }
    };
    FeedListAdapter.FeedItemViewBinder binder = (FeedListAdapter.FeedItemViewBinder)
        new MusicPlaylistItemViewBinder(itemClick);
    // The map has one entry, keyed by the binder's model class. The raw Map cast is needed to fit
    // the generic return type.
    return (Map) MapsKt.mapOf(TuplesKt.to(binder.getModelClass(), binder));
  }
}
