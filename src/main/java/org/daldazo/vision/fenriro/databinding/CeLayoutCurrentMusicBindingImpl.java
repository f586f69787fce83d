/*
 * Fills CeLayoutCurrentMusicBinding from a six-slot array in which slot 0 is the root row and
 * slots 1 to 5 are the id'd views. Nothing is watched and no variables exist, so the dirty flag
 * only records that a rebind was asked for. invalidateAll sets bit 0 and schedules a rebind, and
 * executeBindings clears it. When the search-result screen contains this binding, that screen's
 * invalidateAll and executeBindings reach these methods.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.daldazo.vision.fenriro.R;

public class CeLayoutCurrentMusicBindingImpl extends CeLayoutCurrentMusicBinding {

  /**
   * Id-to-slot table. A new id'd view needs an entry here and a larger slot count below.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the id'd views follow.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_music_cover, 1);
    sViewsWithIds.put(R.id.tv_music_name, 2);
    sViewsWithIds.put(R.id.play_image, 3);
    sViewsWithIds.put(R.id.lottie_likeanim, 4);
    sViewsWithIds.put(R.id.iv_close, 5);
  }

  public long mDirtyFlags = 0xffffffffffffffffL;

  public CeLayoutCurrentMusicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 slots: the root plus five ids, so the highest slot is 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  public CeLayoutCurrentMusicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is passed up as the root view and also becomes llCurrentMusic.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (com.airbnb.lottie.LottieAnimationView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view's tag.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the one bit used.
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
    // No watched fields, so any change report returns false.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
