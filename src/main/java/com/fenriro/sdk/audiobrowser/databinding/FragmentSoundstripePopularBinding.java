/*
 * Exposes the popular-tracks layout through typed fields: a featuredRecycler list, a search button
 * and a progress overlay. inflate inflates detached, adds the root to the parent only on request,
 * and passes it to bind. bind finds all five child views by ID and constructs the instance only
 * when each exists. Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentSoundstripePopularBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView featuredRecycler;

  /**
   * Group whose visibility is applied to every view it references in the layout; progressBar and
   * progressBarBackground are also bound individually.
   */
  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  @NonNull
  public final AppCompatTextView searchButton;

  private FragmentSoundstripePopularBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView featuredRecycler, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground,
      @NonNull AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.featuredRecycler = featuredRecycler;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundstripePopularBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null for parent also forces attachToParent false, since the three-argument form
    // would otherwise call addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundstripePopularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.fragment_soundstripe_popular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundstripePopularBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Lookup order decides what is reported when several views are missing: featuredRecycler is
    // checked first, searchButton last.
    missingId: {
      id = R.id.featuredRecycler;
      RecyclerView featuredRecycler = rootView.findViewById(id);
      if (featuredRecycler == null) {
        break missingId;
      }

      id = R.id.progress;
      Group progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = rootView.findViewById(id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.searchButton;
      // A view of another class under searchButton fails this assignment with ClassCastException
      // instead of reaching the null check.
      AppCompatTextView searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed.
      return new FragmentSoundstripePopularBinding((ConstraintLayout) rootView, featuredRecycler,
          progress, progressBar, progressBarBackground, searchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
