package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.CheckableEffectView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * Holds the root and its single required effect view.
 */
public final class ItemEqualizerEffectBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckableEffectView effectView;

  public ItemEqualizerEffectBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckableEffectView effectView) {
    this.rootView = rootView;
    this.effectView = effectView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done below, so a null parent is fine
    // when attachToParent is false.
    View root = inflater.inflate(LayoutIds.item_equalizer_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEqualizerEffectBinding bind(@NonNull View rootView) {
    // With only one lookup, the failure is thrown inline rather than through a labeled block.
    int id = ViewIds.equalizerItemEffectView;
    CheckableEffectView effectView = rootView.findViewById(id);
    if (effectView == null) {
      final String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout; otherwise this cast throws after the effect view was
    // found.
    return new ItemEqualizerEffectBinding((ConstraintLayout) rootView, effectView);
  }
}
