/*
 * Maps the discover list layout's views into six slots and wires three includes, empty, loading
 * and error, as child bindings. The dirty mask gives each include a bit: 0x1 empty, 0x2 error and
 * 0x4 loading. The bit 0x8 asks for a full rebind. invalidateAll sets the full-rebind bit and
 * invalidates the children. onFieldChange adds a child's bit when that child changes as a whole.
 * executeBindings clears the mask under the lock and then runs each child. hasPendingBindings is
 * true while the mask or any child still has work.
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

public class CeFragmentMusicDiscoverListBindingImpl extends CeFragmentMusicDiscoverListBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Six slots: 0 is the root frame whose includes sit at 1, 2 and 3, and 4 and 5 are the refresh
    // layout and feed list found by id.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, 
        new String[] {"ce_layout_normal_empty", "ce_layout_normal_loading", "ce_layout_normal_error"},
        new int[] {1, 2, 3},
        new int[] {R.layout.ce_layout_normal_empty,
            R.layout.ce_layout_normal_loading,
            R.layout.ce_layout_normal_error});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.refresh_layout, 4);
    sViewsWithIds.put(R.id.feed_list, 5);
  }

  public CeFragmentMusicDiscoverListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings returns the 6-slot array described by the tables above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  public CeFragmentMusicDiscoverListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Three observed local fields. Their ids, 0 empty, 1 error and 2 loading, follow a different
    // order from the slots, where loading is 2 and error is 3.
    super(bindingComponent, root, 3
        , (android.widget.FrameLayout) bindings[0]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding) bindings[2]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBinding) bindings[3]
        );
    // The root frame is containerLayout itself, so clearing its tag here covers the root's mapping
    // tag.
    this.containerLayout.setTag(null);
    // Makes this the containing binding of each include, so the children's rebind requests pass
    // through here.
    setContainedBinding(this.normalEmpty);
    setContainedBinding(this.normalLoading);
    setContainedBinding(this.normalError);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is the full-rebind bit; this assignment drops any include bits that were already
        // set.
        mDirtyFlags = 0x8L;
    }
    normalEmpty.invalidateAll();
    normalLoading.invalidateAll();
    normalError.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // The children are checked in turn, and the first with pending work returns true.
    if (normalEmpty.hasPendingBindings()) {
        return true;
    }
    if (normalLoading.hasPendingBindings()) {
        return true;
    }
    if (normalError.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Stores nothing and reports true for any variable id and value.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    normalEmpty.setLifecycleOwner(lifecycleOwner);
    normalLoading.setLifecycleOwner(lifecycleOwner);
    normalError.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // For example, a whole-binding change from normalLoading arrives as local id 2 and sets 0x4;
    // with a mask of 0x1 already set, the mask becomes 0x5.
    switch (localFieldId) {
      case 0 :
        return onChangeNormalEmpty((org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding) object, fieldId);
      case 1 :
        return onChangeNormalError((org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBinding) object, fieldId);
      case 2 :
        return onChangeNormalLoading((org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding) object, fieldId);
    }
    // An unknown local id reports that nothing changed.
    return false;
  }
  public final boolean onChangeNormalEmpty(org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBinding NormalEmpty, int fieldId) {
    // Only BR._all counts; a change to any other field of the empty include returns false and sets
    // nothing.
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
  public final boolean onChangeNormalLoading(org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBinding NormalLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Reset before the children run, so a change during the pass leaves a fresh bit for the next
      // pass.
      mDirtyFlags = 0;
    }
    executeBindingsOn(normalEmpty);
    executeBindingsOn(normalLoading);
    executeBindingsOn(normalError);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): normalEmpty
      flag 1 (0x2L): normalError
      flag 2 (0x4L): normalLoading
      flag 3 (0x8L): null
    flag mapping end*/
}
