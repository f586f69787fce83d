/*
 * Wraps the item_interest layout, whose root is a single AppCompatTextView. That view is exposed
 * both as the root and as interestEditView. Inflating goes through bind, which checks for null,
 * casts once and passes the same view to both constructor parameters.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ItemInterestBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView interestEditView;

  private ItemInterestBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView interestEditView) {
    this.rootView = rootView;
    this.interestEditView = interestEditView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached. If attachToParent is true it is added to parent below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_interest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInterestBinding bind(@NonNull View rootView) {
    // This check is the only null guard, since no lookup follows and a cast of null would pass.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // interestEditView is the root itself, so getRoot and interestEditView return one object. A
    // root of another type throws ClassCastException here.
    AppCompatTextView interestEditView = (AppCompatTextView) rootView;

    return new ItemInterestBinding(interestEditView, interestEditView);
  }
}
