/*
 * Binds the fragment_permissions layout, which exposes no child views: a binding holds only its
 * LinearLayout root, returned by getRoot, and both inflate overloads end in bind.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class FragmentPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentPermissionsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path, so the only check is on the root argument
    // itself, despite its @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new FragmentPermissionsBinding((LinearLayout) rootView);
  }
}
