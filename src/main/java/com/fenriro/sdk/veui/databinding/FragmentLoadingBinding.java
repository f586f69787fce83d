/*
 * Holds the four child views of the fragment_loading layout (a cancel button, two text views and a
 * seek bar) under a ConstraintLayout root. Both inflate overloads end in bind, which checks all
 * four ids and either builds the binding or throws, naming the first absent one.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class FragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadingScreenCancelButton;

  @NonNull
  public final TextView loadingScreenDescriptionView;

  @NonNull
  public final AppCompatSeekBar loadingScreenProgressView;

  @NonNull
  public final TextView loadingScreenTitleView;

  /**
   * Private so that only bind creates instances, after each view has been found.
   */
  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loadingScreenCancelButton,
      @NonNull TextView loadingScreenDescriptionView,
      @NonNull AppCompatSeekBar loadingScreenProgressView,
      @NonNull TextView loadingScreenTitleView) {
    this.rootView = rootView;
    this.loadingScreenCancelButton = loadingScreenCancelButton;
    this.loadingScreenDescriptionView = loadingScreenDescriptionView;
    this.loadingScreenProgressView = loadingScreenProgressView;
    this.loadingScreenTitleView = loadingScreenTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView; the root is always inflated
   * unattached and then added by hand.
   */
  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, so when several ids are missing, only the first of cancel,
    // description, progress and title is reported.
    missingId: {
      id = R.id.loadingScreenCancelButton;
      TextView loadingScreenCancelButton = rootView.findViewById(id);
      if (loadingScreenCancelButton == null) {
        break missingId;
      }

      id = R.id.loadingScreenDescriptionView;
      TextView loadingScreenDescriptionView = rootView.findViewById(id);
      if (loadingScreenDescriptionView == null) {
        break missingId;
      }

      // Must resolve to an AppCompatSeekBar; findViewById's generic result is cast on assignment,
      // so a view of another type with this id fails with ClassCastException here rather than with
      // the missing-id message.
      id = R.id.loadingScreenProgressView;
      AppCompatSeekBar loadingScreenProgressView = rootView.findViewById(id);
      if (loadingScreenProgressView == null) {
        break missingId;
      }

      id = R.id.loadingScreenTitleView;
      TextView loadingScreenTitleView = rootView.findViewById(id);
      if (loadingScreenTitleView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout; it
      // runs only after all four lookups succeed.
      return new FragmentLoadingBinding((ConstraintLayout) rootView, loadingScreenCancelButton,
          loadingScreenDescriptionView, loadingScreenProgressView, loadingScreenTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
