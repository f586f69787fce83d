/*
 * Wraps one inflated equalizer effect item: a FrameLayout root holding a CheckableEffectView.
 * inflate creates the views and passes the root to bind. bind looks up the single child by ID and
 * builds the binding, or throws with that ID's resource name when the child is absent.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import com.fenriro.sdk.core.ui.widget.CheckableEffectView;

/**
 * The views of item_equalizer_effect, looked up once in bind; every field is set in the constructor.
 */
public final class ItemEqualizerEffectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckableEffectView effectView;

  private ItemEqualizerEffectBinding(@NonNull FrameLayout rootView, @NonNull CheckableEffectView effectView) {
    this.rootView = rootView;
    this.effectView = effectView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.item_equalizer_effect, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEqualizerEffectBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only value id can hold at the break is R.id.effectView.
    missingId: {
      id = R.id.effectView;
      CheckableEffectView effectView = rootView.findViewById(id);
      if (effectView == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ItemEqualizerEffectBinding((FrameLayout) rootView, effectView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
