/*
 * Maps the music fragment's inflated views into numbered slots and wires its one include, current
 * music, as a child binding. Rebind state lives in a bit mask: 0x1 marks a change in the include
 * and 0x2 asks for a full rebind of this binding. invalidateAll sets the mask, onFieldChange adds
 * bits, and executeBindings clears it and runs the child. hasPendingBindings reads the mask
 * together with the child's own state. All reads and writes of the mask happen under the instance
 * lock, because change callbacks and the rebind pass may run at different times.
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

public class CeFragmentMusicBindingImpl extends CeFragmentMusicBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Eight slots: 0 is the root, 1 holds the current-music include placed under the root, and 2
    // to 7 are the views found by id below.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0, 
        new String[] {"ce_layout_current_music"},
        new int[] {1},
        new int[] {R.layout.ce_layout_current_music});
    // Maps each view id to its slot; the constructor then reads slot 3 as close, slot 2 as
    // listTitle, and so on.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.list_title, 2);
    sViewsWithIds.put(R.id.close, 3);
    sViewsWithIds.put(R.id.search_ll, 4);
    sViewsWithIds.put(R.id.text111, 5);
    sViewsWithIds.put(R.id.tab_layout, 6);
    sViewsWithIds.put(R.id.view_pager, 7);
  }

  // views
  @NonNull
  public final android.widget.LinearLayout rootLayout;

  public CeFragmentMusicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the inflated tree and returns an array of length 8 filled from the two
    // tables above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  public CeFragmentMusicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 1 because only the include is observed, at local id 0, which is the
    // id onFieldChange handles.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[3]
        , (org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.LinearLayout) bindings[4]
        , (com.google.android.material.tabs.TabLayout) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (androidx.viewpager.widget.ViewPager) bindings[7]
        );
    // Makes this the containing binding of the include, so a rebind the child requests is routed
    // through this binding.
    setContainedBinding(this.currentMusic);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Clears the tag the root carried into mapping now that mapping has read it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the starting dirty state so the first binding pass also covers the include.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so any earlier bits, including the all-ones start value, are
        // replaced by the full-rebind bit alone.
        mDirtyFlags = 0x2L;
    }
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
    if (currentMusic.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Stores nothing and reports true for any variable id and value.
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    currentMusic.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeCurrentMusic((org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeCurrentMusic(org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBinding CurrentMusic, int fieldId) {
    // Only a whole-binding change (BR._all) marks currentMusic dirty. Any other field id is
    // reported as unhandled.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clears the mask before running the child, so a change arriving during the pass sets a
      // fresh bit instead of being wiped out.
      mDirtyFlags = 0;
    }
    executeBindingsOn(currentMusic);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): currentMusic
      flag 1 (0x2L): null
    flag mapping end*/
}
