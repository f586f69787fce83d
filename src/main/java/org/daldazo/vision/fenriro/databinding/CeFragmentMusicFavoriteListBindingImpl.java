/*
 * Binds the favorite-list fragment layout. Its root FrameLayout holds three included bindings for
 * the empty, loading and error states, and two more views are found by id: a refresh layout and a
 * list. The constructor maps the view tree into a six-slot array, hands the slots to the parent,
 * registers the includes and calls invalidateAll. A change notice from an include arrives through
 * onFieldChange and sets one bit in mDirtyFlags. executeBindings clears those bits and drives each
 * include, and hasPendingBindings reports work when a bit is set here or an include has work
 * pending.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.daldazo.vision.fenriro.BR;
import org.daldazo.vision.fenriro.R;

public class CeFragmentMusicFavoriteListBindingImpl
  extends CeFragmentMusicFavoriteListBinding
{
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  /**
   * Bit 1 is the empty include, 2 the error include, 4 the loading include and 8 a full rebind. It
   * starts at -1 (every bit set) and the constructor's invalidateAll replaces that with 8.
   */
  public long mDirtyFlags = -1L;

  static
  {
    sIncludes.setIncludes(0, new String[] { "ce_layout_favorite_list_empty", "ce_layout_normal_loading", "ce_layout_normal_error" }, new int[] { 1, 2, 3 }, new int[] { R.layout.ce_layout_favorite_list_empty, R.layout.ce_layout_normal_loading, R.layout.ce_layout_normal_error });
    sViewsWithIds.put(R.id.refresh_layout, 4);
    sViewsWithIds.put(R.id.feed_list, 5);
  }

  public CeFragmentMusicFavoriteListBindingImpl(@Nullable DataBindingComponent paramDataBindingComponent, @NonNull View paramView) {
    // 6 is the slot count and must be greater than the highest slot used by sIncludes and
    // sViewsWithIds, which is 5.
    this(paramDataBindingComponent, paramView, mapBindings(paramDataBindingComponent, paramView, 6, sIncludes, sViewsWithIds));
  }

  public CeFragmentMusicFavoriteListBindingImpl(DataBindingComponent paramDataBindingComponent, View paramView, Object[] arrayOfObject) {
    // 3 is the number of observed fields, matching cases 0 to 2 in onFieldChange.
    super(paramDataBindingComponent, paramView, 3, (FrameLayout)arrayOfObject[0], (CeLayoutFavoriteListEmptyBinding)arrayOfObject[1], (RecyclerView)arrayOfObject[5], (CeLayoutNormalLoadingBinding)arrayOfObject[2], (SwipeRefreshLayout)arrayOfObject[4], (CeLayoutNormalErrorBinding)arrayOfObject[3]);

    // Clears the tag that mapBindings used to find this view, so the tag is not read again as a
    // binding marker.
    this.containerLayout.setTag(null);
    setContainedBinding(this.favoriteListEmpty);
    setContainedBinding(this.normalLoading);
    setContainedBinding(this.normalError);
    // Attaches this binding to the root view so it can be looked up from that view later.
    setRootTag(paramView);

    // Forces a first full pass. Without it, the includes would not be bound until one of them
    // reported a change.
    invalidateAll();
  }

  public final boolean onChangeEmptyLayout(CeLayoutFavoriteListEmptyBinding paramCeLayoutFavoriteListEmptyBinding, int paramInt) {
    // Only a change to the whole include (BR._all) marks it dirty. Narrower property changes
    // return false and leave the flags alone.
    if (paramInt != BR._all)
      return false;

    synchronized (this) {
      this.mDirtyFlags |= 1L;
      return true;
    }
  }

  public final boolean onChangeErrorLayout(CeLayoutNormalErrorBinding paramCeLayoutNormalErrorBinding, int paramInt) {
    if (paramInt != BR._all)
      return false;

    synchronized (this) {
      this.mDirtyFlags |= 2L;
      return true;
    }
  }

  public final boolean onChangeLoadingLayout(CeLayoutNormalLoadingBinding paramCeLayoutNormalLoadingBinding, int paramInt) {
    if (paramInt != BR._all)
      return false;

    synchronized (this) {
      this.mDirtyFlags |= 4L;
      return true;
    }
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
    	// Flags are cleared before the includes run. A change reported while they run therefore
    	// sets a fresh bit instead of being wiped.
    	mDirtyFlags = 0L;
    }
    executeBindingsOn(this.favoriteListEmpty);
    executeBindingsOn(this.normalLoading);
    executeBindingsOn(this.normalError);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0L) {
        return true;
      }
    }
    // Includes are checked outside the lock and in order, and the first one with pending work ends
    // the scan.
    if (this.favoriteListEmpty.hasPendingBindings()) {
      return true;
    }
    if (this.normalLoading.hasPendingBindings()) {
      return true;
    }
    if (this.normalError.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
    	// This assigns rather than ORs, so any field bits set earlier are dropped. The value 8
    	// alone keeps hasPendingBindings true until executeBindings runs.
    	mDirtyFlags = 8L;
    }
    this.favoriteListEmpty.invalidateAll();
    this.normalLoading.invalidateAll();
    this.normalError.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int paramInt1, Object paramObject, int paramInt2) {
    // Example: field 1 with BR._all sets bit 2, taking the flags from 0 to 2. Any field id outside
    // 0 to 2 returns false without touching the flags.
    switch (paramInt1) {
    case 0:
      return onChangeEmptyLayout((CeLayoutFavoriteListEmptyBinding)paramObject, paramInt2);
    case 1:
      return onChangeErrorLayout((CeLayoutNormalErrorBinding)paramObject, paramInt2);
    case 2:
      return onChangeLoadingLayout((CeLayoutNormalLoadingBinding)paramObject, paramInt2);
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner paramLifecycleOwner)
  {
    // Each include is given the same lifecycle owner as this binding.
    super.setLifecycleOwner(paramLifecycleOwner);
    this.favoriteListEmpty.setLifecycleOwner(paramLifecycleOwner);
    this.normalLoading.setLifecycleOwner(paramLifecycleOwner);
    this.normalError.setLifecycleOwner(paramLifecycleOwner);
  }

  @Override
  public boolean setVariable(int paramInt, @Nullable Object paramObject) {
    return true;
  }
}
