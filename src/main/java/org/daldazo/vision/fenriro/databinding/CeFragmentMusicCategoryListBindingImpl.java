/*
 * Maps the category list layout's views into twelve slots and wires four includes, current music,
 * empty, loading and error, as child bindings. Each include owns one dirty bit: 0x1 empty, 0x2
 * error, 0x4 current music and 0x8 loading. The bit 0x10 asks for a full rebind. onFieldChange
 * turns a child's whole-binding change into that child's bit. executeBindings clears the mask and
 * runs the four children in a fixed order. The toast binding is created here but stays outside
 * this tracking.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import org.daldazo.vision.fenriro.BR;
import org.daldazo.vision.fenriro.R;

public class CeFragmentMusicCategoryListBindingImpl extends CeFragmentMusicCategoryListBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Twelve slots: 0 is the root, 1 is innerLayout holding the current-music include at 7, 2 is
    // containerLayout holding empty, loading and error at 4, 5 and 6, and 3 and 8 to 11 are views
    // found by id.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    sIncludes.setIncludes(1, 
        new String[] {"ce_layout_current_music"},
        new int[] {7},
        new int[] {R.layout.ce_layout_current_music});
    sIncludes.setIncludes(2, 
        new String[] {"ce_layout_normal_empty", "ce_layout_normal_loading", "ce_layout_normal_error"},
        new int[] {4, 5, 6},
        new int[] {R.layout.ce_layout_normal_empty,
            R.layout.ce_layout_normal_loading,
            R.layout.ce_layout_normal_error});
    sViewsWithIds = new SparseIntArray();
    // Slot 3 is kept as a plain view; the constructor turns it into the toast binding instead of
    // mapping it as an include.
    sViewsWithIds.put(R.id.toast_parent, 3);
    sViewsWithIds.put(R.id.back, 8);
    sViewsWithIds.put(R.id.category_name, 9);
    sViewsWithIds.put(R.id.refresh_layout, 10);
    sViewsWithIds.put(R.id.feed_list, 11);
  }

  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
  @NonNull
  public final android.widget.LinearLayout innerLayout;

  public CeFragmentMusicCategoryListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 12-slot array from the include and id tables above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  public CeFragmentMusicCategoryListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four local fields are observed, ids 0 to 3, one for each contained include; the toast
    // binding is not among them.
    super(bindingComponent, root, 4
        , (android.widget.ImageView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.FrameLayout) bindings[2]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding) bindings[7]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding) bindings[5]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBinding) bindings[6]
        , bindings[3] != null ? org.daldazo.vision.fenriro.databinding.CeLayoutBeautyToastBinding.bind((android.view.View) bindings[3]) : null
        );
    // Clears the tag this frame carried into mapping; rootLayout and innerLayout are cleared the
    // same way below.
    this.containerLayout.setTag(null);
    // Each setContainedBinding call makes this the include's containing binding, so the child's
    // rebind requests come through here.
    setContainedBinding(this.currentMusic);
    setContainedBinding(this.normalEmpty);
    setContainedBinding(this.normalLoading);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.innerLayout = (android.widget.LinearLayout) bindings[1];
    this.innerLayout.setTag(null);
    setContainedBinding(this.normalError);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is the full-rebind bit; bits 0x1 to 0x8 belong to the individual includes and are
        // replaced here, not kept.
        mDirtyFlags = 0x10L;
    }
    // Each include is invalidated as well, so all four redraw on the next pass.
    normalEmpty.invalidateAll();
    normalLoading.invalidateAll();
    normalError.invalidateAll();
    currentMusic.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // The children are checked in turn, and the first one with pending work makes the result true.
    if (normalEmpty.hasPendingBindings()) {
        return true;
    }
    if (normalLoading.hasPendingBindings()) {
        return true;
    }
    if (normalError.hasPendingBindings()) {
        return true;
    }
    if (currentMusic.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    normalEmpty.setLifecycleOwner(lifecycleOwner);
    normalLoading.setLifecycleOwner(lifecycleOwner);
    normalError.setLifecycleOwner(lifecycleOwner);
    currentMusic.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // For example, a whole-binding change from currentMusic arrives as local id 2 and sets 0x4;
    // from a mask of 0 the result is 0x4, so hasPendingBindings stays true until executeBindings
    // resets it.
    switch (localFieldId) {
      case 0 :
        return onChangeNormalEmpty((org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding) object, fieldId);
      case 1 :
        return onChangeNormalError((org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBinding) object, fieldId);
      case 2 :
        return onChangeCurrentMusic((org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding) object, fieldId);
      case 3 :
        return onChangeNormalLoading((org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding) object, fieldId);
    }
    // An unknown local id reports that nothing changed.
    return false;
  }
  public final boolean onChangeNormalEmpty(org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding NormalEmpty, int fieldId) {
    // Only BR._all counts for the empty include; other field ids leave the mask untouched and
    // return false.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeNormalError(org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBinding NormalError, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeCurrentMusic(org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding CurrentMusic, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeNormalLoading(org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding NormalLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Reset before the children run, so a change during the pass sets a new bit rather than
      // being cleared.
      mDirtyFlags = 0;
    }
    // Runs the children's pending bindings in the order empty, loading, error, current music; the
    // toast binding is not run here.
    executeBindingsOn(normalEmpty);
    executeBindingsOn(normalLoading);
    executeBindingsOn(normalError);
    executeBindingsOn(currentMusic);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): normalEmpty
      flag 1 (0x2L): normalError
      flag 2 (0x4L): currentMusic
      flag 3 (0x8L): normalLoading
      flag 4 (0x10L): null
    flag mapping end*/
}
