/*
 * Holds direct references to the views of the fragment_favorite_music_library layout, so callers
 * read typed fields instead of searching the tree themselves. The inflate overloads build the tree
 * and pass its root to bind, and bind can also wrap a tree built elsewhere. bind looks up seven
 * child ids in a fixed order and either returns a fully populated instance or throws. Every public
 * field of a returned instance is therefore non-null, and because the fields are final they stay
 * tied to the tree that was bound.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentFavoriteMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView favoritesRecycler;

  @NonNull
  public final Group noFavoriteTracks;

  @NonNull
  public final TextView noFavoritesHeader;

  @NonNull
  public final TextView noFavoritesMessage;

  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  private FragmentFavoriteMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView favoritesRecycler, @NonNull Group noFavoriteTracks,
      @NonNull TextView noFavoritesHeader, @NonNull TextView noFavoritesMessage,
      @NonNull Group progress, @NonNull CircularProgressIndicator progressBar,
      @NonNull View progressBarBackground) {
    this.rootView = rootView;
    this.favoritesRecycler = favoritesRecycler;
    this.noFavoriteTracks = noFavoriteTracks;
    this.noFavoritesHeader = noFavoritesHeader;
    this.noFavoritesMessage = noFavoritesMessage;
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
  public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater gets no container to derive layout params from for the
    // root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params for the
    // root. Attaching is done by addView below when requested, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_favorite_music_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteMusicLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.favoritesRecycler;
      RecyclerView favoritesRecycler = rootView.findViewById(id);
      if (favoritesRecycler == null) {
        break missingId;
      }

      id = R.id.noFavoriteTracks;
      Group noFavoriteTracks = rootView.findViewById(id);
      if (noFavoriteTracks == null) {
        break missingId;
      }

      id = R.id.noFavoritesHeader;
      TextView noFavoritesHeader = rootView.findViewById(id);
      if (noFavoritesHeader == null) {
        break missingId;
      }

      id = R.id.noFavoritesMessage;
      TextView noFavoritesMessage = rootView.findViewById(id);
      if (noFavoritesMessage == null) {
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

      // The cast requires the root itself to be a ConstraintLayout. Any other root type raises
      // ClassCastException here, after all seven lookups have succeeded.
      return new FragmentFavoriteMusicLibraryBinding((ConstraintLayout) rootView, favoritesRecycler,
          noFavoriteTracks, noFavoritesHeader, noFavoritesMessage, progress, progressBar,
          progressBarBackground);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, if
    // favoritesRecycler is found but noFavoriteTracks is not, id still holds R.id.noFavoriteTracks
    // and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
