/*
 * Holds typed references to the drafts screen layout: a back image, a title, an empty-state
 * description and a RecyclerView of drafts. inflate inflates the layout and passes its root to
 * bind. bind looks up the four child views by ID in field order and throws with the first missing
 * ID's name. The root ConstraintLayout is exposed twice, through getRoot and as draftsParentView.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class FragmentDraftsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView draftsBackView;

  @NonNull
  public final TextView draftsEmptyDescriptionView;

  /**
   * The same object as rootView, because bind takes it from the root instead of searching for it
   * by ID.
   */
  @NonNull
  public final ConstraintLayout draftsParentView;

  @NonNull
  public final RecyclerView draftsRecyclerView;

  @NonNull
  public final TextView draftsTitleView;

  /**
   * Private, so instances exist only after bind has found every child view.
   */
  private FragmentDraftsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView draftsBackView, @NonNull TextView draftsEmptyDescriptionView,
      @NonNull ConstraintLayout draftsParentView, @NonNull RecyclerView draftsRecyclerView,
      @NonNull TextView draftsTitleView) {
    this.rootView = rootView;
    this.draftsBackView = draftsBackView;
    this.draftsEmptyDescriptionView = draftsEmptyDescriptionView;
    this.draftsParentView = draftsParentView;
    this.draftsRecyclerView = draftsRecyclerView;
    this.draftsTitleView = draftsTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets layout params; addView does any attaching, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_drafts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDraftsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that was not found.
    int id;
    // Any failed lookup breaks out of this block to the throw. For example, with both
    // draftsRecyclerView and draftsTitleView missing, the error names draftsRecyclerView, because
    // it is checked first.
    missingId: {
      id = R.id.draftsBackView;
      AppCompatImageView draftsBackView = rootView.findViewById(id);
      if (draftsBackView == null) {
        break missingId;
      }

      id = R.id.draftsEmptyDescriptionView;
      TextView draftsEmptyDescriptionView = rootView.findViewById(id);
      if (draftsEmptyDescriptionView == null) {
        break missingId;
      }

      // Not looked up, so it can never trigger the missing-ID break; the cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout draftsParentView = (ConstraintLayout) rootView;

      id = R.id.draftsRecyclerView;
      RecyclerView draftsRecyclerView = rootView.findViewById(id);
      if (draftsRecyclerView == null) {
        break missingId;
      }

      id = R.id.draftsTitleView;
      TextView draftsTitleView = rootView.findViewById(id);
      if (draftsTitleView == null) {
        break missingId;
      }

      return new FragmentDraftsBinding((ConstraintLayout) rootView, draftsBackView,
          draftsEmptyDescriptionView, draftsParentView, draftsRecyclerView, draftsTitleView);
    }
    // getResourceName expands the failing ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
