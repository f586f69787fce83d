/*
 * Binds the fragment_featured_music_library layout. inflate builds the tree and passes its root to
 * bind, which resolves four child views by id in a fixed order and wraps them with the root in a
 * holder of final fields. If an id cannot be found, bind throws and names the first such id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentFeaturedMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView featuredRecycler;

  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  private FragmentFeaturedMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView featuredRecycler, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground) {
    this.rootView = rootView;
    this.featuredRecycler = featuredRecycler;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater regardless of attachToParent, so parent only contributes
    // layout params. With attachToParent true, the root is added by addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_featured_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturedMusicLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.featuredRecycler;
      // findViewById also checks the root itself, so a matching id anywhere in the tree, root
      // included, satisfies the lookup.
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

      // Only reached when all four lookups returned non-null. The root must also be a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentFeaturedMusicLibraryBinding((ConstraintLayout) rootView, featuredRecycler,
          progress, progressBar, progressBarBackground);
    }
    // Example: if featuredRecycler and progress resolve but progressBar does not, id holds
    // R.id.progressBar and the NullPointerException message names that resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
