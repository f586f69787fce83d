/*
 * Maps the ce_music_list_item views into an array once, casts them into the base class's typed
 * fields, and schedules one bind. No variables or observed fields exist, so a bind only clears the
 * dirty flag. Without the one-argument constructor running first, the array constructor would have
 * no slots to cast.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.daldazo.vision.fenriro.R;

public class CeMusicListItemBindingImpl extends CeMusicListItemBinding {

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the id'd views follow.
    sViewsWithIds = new SparseIntArray();
    // These are slots 1 to 9. Slot 0 is left to the root, which the array constructor passes on as
    // rootLayout.
    sViewsWithIds.put(R.id.img_sound, 1);
    sViewsWithIds.put(R.id.title_text, 2);
    sViewsWithIds.put(R.id.content_text, 3);
    sViewsWithIds.put(R.id.time_text, 4);
    sViewsWithIds.put(R.id.progress_view, 5);
    sViewsWithIds.put(R.id.play_image, 6);
    sViewsWithIds.put(R.id.lottie_likeanim, 7);
    sViewsWithIds.put(R.id.use_music, 8);
    sViewsWithIds.put(R.id.favorite_icon, 9);
  }

  /**
   * The constructor's invalidateAll replaces this all-ones value with 1, so a bind is pending from
   * the start.
   */
  public long mDirtyFlags = 0xffffffffffffffffL;

  public CeMusicListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 10 is the slot count: the root plus nine views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  public CeMusicListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A cast throws ClassCastException if the view at a slot has another type in the layout, for
    // example a root that is not a LinearLayout.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ProgressBar) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (com.airbnb.lottie.LottieAnimationView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // This schedules the first bind, which only clears mDirtyFlags.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Flags are read and written under the instance lock, just as hasPendingBindings and
    // executeBindings do.
    synchronized(this) {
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
    // Any variable id returns true, although no value is kept.
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no field change ever triggers a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
