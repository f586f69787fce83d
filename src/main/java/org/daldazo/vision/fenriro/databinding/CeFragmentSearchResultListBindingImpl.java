/*
 * Binds the search-result list screen's views. The static tables tell mapBindings which array slot
 * each included child binding and each id'd view lands in, and the three-argument constructor
 * passes those slots up as typed fields. The four included child bindings are then linked to this
 * one, so invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each pass on to
 * them. Dirty state lives in mDirtyFlags, guarded by synchronizing on this: bits 0 to 3 belong to
 * the children and bit 4 marks a full invalidation. No variables are declared, so executeBindings
 * only clears the flags and runs the children.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import org.daldazo.vision.fenriro.R;

public class CeFragmentSearchResultListBindingImpl extends CeFragmentSearchResultListBinding {

  /**
   * Include table for mapBindings: for a parent slot, it lists the tags, target slots and layouts
   * of the children included there.
   */
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each listed view id to its index in the bindings array that mapBindings fills.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root LinearLayout, which holds the current-music include (2); slot 1 is the
    // container, which holds the empty, loading and error includes (3 to 5); 6 to 12 are id'd views.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(0,
        new String[] {"ce_layout_current_music"},
        new int[] {2},
        new int[] {R.layout.ce_layout_current_music});
    sIncludes.setIncludes(1,
        new String[] {"ce_layout_normal_empty", "ce_layout_normal_loading", "ce_layout_normal_error"},
        new int[] {3, 4, 5},
        new int[] {R.layout.ce_layout_normal_empty,
            R.layout.ce_layout_normal_loading,
            R.layout.ce_layout_normal_error});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.close_button, 6);
    sViewsWithIds.put(R.id.search_layout, 7);
    sViewsWithIds.put(R.id.title_view, 8);
    sViewsWithIds.put(R.id.count_view, 9);
    sViewsWithIds.put(R.id.refresh_layout, 10);
    sViewsWithIds.put(R.id.feed_list, 11);
    // Slot 12 is read as a plain view, and the constructor wraps it with
    // CeLayoutBeautyToastBinding.bind.
    sViewsWithIds.put(R.id.toast_parent, 12);
  }

  /**
   * The root LinearLayout from slot 0; the constructor clears its tag.
   */
  @NonNull
  public final android.widget.LinearLayout mboundView0;

  public CeFragmentSearchResultListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is the highest slot used by either table, 12, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  /**
   * Each slot is cast to the view or binding type it must hold. Slot 12 may be null, and then null
   * is passed instead of a toast binding.
   */
  public CeFragmentSearchResultListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four watched children: currentMusicLayout, normalEmptyLayout, normalLoadingLayout and
    // normalErrorLayout, as field ids 0 to 3.
    super(bindingComponent, root, 4
        , (android.widget.ImageView) bindings[6]
        , (android.widget.FrameLayout) bindings[1]
        , (CeLayoutCurrentMusicBinding) bindings[2]
        , (CeLayoutNormalEmptyBinding) bindings[3]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (CeLayoutNormalLoadingBinding) bindings[4]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
        , (CeLayoutNormalErrorBinding) bindings[5]
        , (android.widget.LinearLayout) bindings[7]
        , bindings[12] != null ? CeLayoutBeautyToastBinding.bind((View) bindings[12]) : null
        );
    // Clears the container's tag once its slot has been mapped.
    this.container.setTag(null);
    // Links each child to this binding, so a child's rebind request goes through this one.
    setContainedBinding(this.currentMusicLayout);
    setContainedBinding(this.normalEmptyLayout);
    setContainedBinding(this.normalLoadingLayout);
    setContainedBinding(this.normalErrorLayout);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding on the root view's tag.
    setRootTag(root);
    // Schedules the first bind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 sets only bit 4, above the four child bits 0 to 3; the children are invalidated
        // directly below.
        mDirtyFlags = 0x10L;
    }
    currentMusicLayout.invalidateAll();
    normalEmptyLayout.invalidateAll();
    normalLoadingLayout.invalidateAll();
    normalErrorLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Own flags are checked first; the children are asked only when this binding is clean.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Stops at the first child that reports pending work.
    return currentMusicLayout.hasPendingBindings() || normalEmptyLayout.hasPendingBindings()
        || normalLoadingLayout.hasPendingBindings() || normalErrorLayout.hasPendingBindings();
  }

  /**
   * The layout declares no variables.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for every id and value and stores nothing.
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Hands the same owner to each child after this binding, so all five share one lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    currentMusicLayout.setLifecycleOwner(lifecycleOwner);
    normalEmptyLayout.setLifecycleOwner(lifecycleOwner);
    normalLoadingLayout.setLifecycleOwner(lifecycleOwner);
    normalErrorLayout.setLifecycleOwner(lifecycleOwner);
  }

  /**
   * A whole-binding change of one of the four children marks its bit dirty.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Ids outside 0 to 3, or a change to one property rather than the whole object, return false.
    // Example: localFieldId 2 with BR._all sets bit 2, value 0x4.
    if (localFieldId < 0 || localFieldId > 3 || fieldId != org.daldazo.vision.fenriro.BR._all) {
      return false;
    }
    synchronized(this) {
        mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Flags are cleared before the children run, so a change raised while they bind sets a fresh
      // bit instead of being wiped.
      mDirtyFlags = 0;
    }
    // Runs each child's pending bindings in this same pass.
    executeBindingsOn(currentMusicLayout);
    executeBindingsOn(normalEmptyLayout);
    executeBindingsOn(normalLoadingLayout);
    executeBindingsOn(normalErrorLayout);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll narrows it to 0x10, and
   * executeBindings resets it to 0.
   */
  public long mDirtyFlags = 0xffffffffffffffffL;
}
