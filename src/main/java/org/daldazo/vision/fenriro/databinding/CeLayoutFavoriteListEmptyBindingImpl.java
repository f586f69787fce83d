/*
 * Binds ce_layout_favorite_list_empty through a one-slot array that holds only the root, since no
 * view ids are listed. invalidateAll sets the single dirty bit and requests a rebind.
 * executeBindings clears it and binds nothing else.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.daldazo.vision.fenriro.R;

public class CeLayoutFavoriteListEmptyBindingImpl extends CeLayoutFavoriteListEmptyBinding {

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the id'd views follow.
    sViewsWithIds = new SparseIntArray();
  }

  public long mDirtyFlags = 0xffffffffffffffffL;

  public CeLayoutFavoriteListEmptyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 1 slot, for the root at index 0; the id table is empty.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  public CeLayoutFavoriteListEmptyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // No views beyond the root are passed up, and no fields are watched.
    super(bindingComponent, root, 0
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view's tag.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag, so hasPendingBindings stays true until executeBindings runs.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  /**
   * The layout declares no variables.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is watched, so changes return false.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
