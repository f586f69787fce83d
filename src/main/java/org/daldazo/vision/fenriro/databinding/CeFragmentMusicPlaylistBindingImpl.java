/*
 * Binds the music playlist fragment layout into the fields of CeFragmentMusicPlaylistBinding. The
 * constructor maps a 9-slot view array and passes the cast slots to the parent. It then registers
 * the empty, loading and error includes, keeps the root LinearLayout and calls invalidateAll.
 * Include changes reach onFieldChange and each sets a bit in mDirtyFlags. executeBindings clears
 * the bits and drives the three includes, and hasPendingBindings reports work left here or in any
 * include.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.daldazo.vision.fenriro.BR;
import org.daldazo.vision.fenriro.R;

public class CeFragmentMusicPlaylistBindingImpl extends CeFragmentMusicPlaylistBinding
{
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  public final LinearLayout mboundView0;
  /**
   * Bit 1 is the empty include, 2 error, 4 loading and 8 a full rebind. It starts at -1 and
   * becomes 8 when the constructor calls invalidateAll.
   */
  public long mDirtyFlags = -1L;

  static
  {
    sIncludes.setIncludes(1, new String[] { "ce_layout_normal_empty", "ce_layout_normal_loading", "ce_layout_normal_error" }, new int[] { 2, 3, 4 }, new int[] { R.layout.ce_layout_normal_empty, R.layout.ce_layout_normal_loading, R.layout.ce_layout_normal_error });
    sViewsWithIds.put(R.id.back, 5);
    sViewsWithIds.put(R.id.category_name, 6);
    sViewsWithIds.put(R.id.refresh_layout, 7);
    sViewsWithIds.put(R.id.feed_list, 8);
  }

  public CeFragmentMusicPlaylistBindingImpl(@Nullable DataBindingComponent paramDataBindingComponent, @NonNull View paramView) {
    // 9 slots must exceed the highest index used in the static maps, which is 8.
    this(paramDataBindingComponent, paramView, mapBindings(paramDataBindingComponent, paramView, 9, sIncludes, sViewsWithIds));
  }

  public CeFragmentMusicPlaylistBindingImpl(DataBindingComponent paramDataBindingComponent, View paramView, Object[] arrayOfObject) {
    // 3 observed fields match cases 0 to 2 in onFieldChange. For example, slot 5 (back) becomes
    // backButton and slot 8 (feed_list) becomes feedList.
    super(paramDataBindingComponent, paramView, 3, (ImageView)arrayOfObject[5], (TextView)arrayOfObject[6], (FrameLayout)arrayOfObject[1], (CeLayoutNormalEmptyBinding)arrayOfObject[2], (RecyclerView)arrayOfObject[8], (CeLayoutNormalLoadingBinding)arrayOfObject[3], (SwipeRefreshLayout)arrayOfObject[7], (CeLayoutNormalErrorBinding)arrayOfObject[4]);

    // Clears the marker tag that mapBindings used to find the container.
    this.container.setTag(null);
    setContainedBinding(this.normalEmptyLayout);
    setContainedBinding(this.normalLoadingLayout);
    this.mboundView0 = ((LinearLayout)arrayOfObject[0]);
    this.mboundView0.setTag(null);
    setContainedBinding(this.normalErrorLayout);
    // Attaches this binding to the root view so it can be found from that view later.
    setRootTag(paramView);

    // Forces a first full pass over the three includes.
    invalidateAll();
  }

  public final boolean onChangeEmptyLayout(CeLayoutNormalEmptyBinding paramCeLayoutNormalEmptyBinding, int paramInt) {
    // A narrower property change from the include returns false and leaves the flags unchanged.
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
    	// Flags are cleared before the includes run, so a change reported during the pass sets a
    	// new bit.
    	mDirtyFlags = 0L;
    }
    executeBindingsOn(this.normalEmptyLayout);
    executeBindingsOn(this.normalLoadingLayout);
    executeBindingsOn(this.normalErrorLayout);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0L) {
        return true;
      }
    }
    // The includes are checked outside the lock and in order, stopping at the first one with
    // pending work.
    if (this.normalEmptyLayout.hasPendingBindings()) {
      return true;
    }
    if (this.normalLoadingLayout.hasPendingBindings()) {
      return true;
    }
    if (this.normalErrorLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
    	// The assignment drops any field bits set earlier. Bit 8 alone keeps hasPendingBindings
    	// true until executeBindings.
    	mDirtyFlags = 8L;
    }
    this.normalEmptyLayout.invalidateAll();
    this.normalLoadingLayout.invalidateAll();
    this.normalErrorLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int paramInt1, Object paramObject, int paramInt2) {
    // Field 1 is the error include and field 2 the loading include. Example: field 1 with BR._all
    // gives flags 2, and a following field 2 change makes them 6.
    switch (paramInt1) {
    case 0:
      return onChangeEmptyLayout((CeLayoutNormalEmptyBinding)paramObject, paramInt2);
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
    // The parent call comes first, then each include gets the same owner.
    super.setLifecycleOwner(paramLifecycleOwner);
    this.normalEmptyLayout.setLifecycleOwner(paramLifecycleOwner);
    this.normalLoadingLayout.setLifecycleOwner(paramLifecycleOwner);
    this.normalErrorLayout.setLifecycleOwner(paramLifecycleOwner);
  }

  @Override
  public boolean setVariable(int paramInt, @Nullable Object paramObject) {
    return true;
  }
}
