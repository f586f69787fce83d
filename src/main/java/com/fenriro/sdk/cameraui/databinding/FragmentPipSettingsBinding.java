/*
 * Binds the fragment_pip_settings layout, whose ConstraintLayout root doubles as
 * pipSettingParentView. inflate builds the tree and hands the root to bind. bind locates the two
 * RecyclerViews and the title text by id and gives them to the private constructor, or throws
 * naming the first id it could not find. The binding holds view references only; it sets no
 * adapters or layout managers on the lists.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.cameraui.R;

public final class FragmentPipSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView pipSettingActionsRecyclerView;

  @NonNull
  public final RecyclerView pipSettingLayoutRecyclerView;

  /**
   * Set from a cast of the root in bind, so it is the same object returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout pipSettingParentView;

  @NonNull
  public final TextView pipSettingTitleText;

  private FragmentPipSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView pipSettingActionsRecyclerView,
      @NonNull RecyclerView pipSettingLayoutRecyclerView,
      @NonNull ConstraintLayout pipSettingParentView, @NonNull TextView pipSettingTitleText) {
    this.rootView = rootView;
    this.pipSettingActionsRecyclerView = pipSettingActionsRecyclerView;
    this.pipSettingLayoutRecyclerView = pipSettingLayoutRecyclerView;
    this.pipSettingParentView = pipSettingParentView;
    this.pipSettingTitleText = pipSettingTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params for the root; attaching is left to the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pip_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPipSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Searches run in the order actions list, layout list, title; e.g. with both lists missing,
    // only pipSettingActionsRecyclerView is reported.
    missingId: {
      id = R.id.pipSettingActionsRecyclerView;
      RecyclerView pipSettingActionsRecyclerView = rootView.findViewById(id);
      if (pipSettingActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.pipSettingLayoutRecyclerView;
      RecyclerView pipSettingLayoutRecyclerView = rootView.findViewById(id);
      if (pipSettingLayoutRecyclerView == null) {
        break missingId;
      }

      // Placed after the two list lookups, so a root of the wrong type throws ClassCastException
      // only when both lists were found.
      ConstraintLayout pipSettingParentView = (ConstraintLayout) rootView;

      id = R.id.pipSettingTitleText;
      TextView pipSettingTitleText = rootView.findViewById(id);
      if (pipSettingTitleText == null) {
        break missingId;
      }

      return new FragmentPipSettingsBinding((ConstraintLayout) rootView,
          pipSettingActionsRecyclerView, pipSettingLayoutRecyclerView, pipSettingParentView,
          pipSettingTitleText);
    }
    // The int id is turned into its resource name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
