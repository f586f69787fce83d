/*
 * Holds typed references to the six child views of the fragment_music_library_search layout
 * together with its root. inflate builds the tree and calls bind. bind can also be used on an
 * existing tree; it looks each id up in turn and either returns a complete instance or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView;

public final class FragmentMusicLibrarySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView noMatchesText;

  @NonNull
  public final Group noMatchesView;

  @NonNull
  public final AppCompatImageView searchNoMatches;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final RecyclerView searchRecycler;

  /**
   * Typed as MusicLibrarySearchView, so the view carrying this id must be that class or a subclass
   * for bind to succeed.
   */
  @NonNull
  public final MusicLibrarySearchView searchView;

  private FragmentMusicLibrarySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView noMatchesText, @NonNull Group noMatchesView,
      @NonNull AppCompatImageView searchNoMatches, @NonNull ProgressBar searchProgress,
      @NonNull RecyclerView searchRecycler, @NonNull MusicLibrarySearchView searchView) {
    this.rootView = rootView;
    this.noMatchesText = noMatchesText;
    this.noMatchesView = noMatchesView;
    this.searchNoMatches = searchNoMatches;
    this.searchProgress = searchProgress;
    this.searchRecycler = searchRecycler;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for an inflate with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, and parent only shapes layout params. The optional addView
    // below requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_music_library_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibrarySearchBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.noMatchesText;
      AppCompatTextView noMatchesText = rootView.findViewById(id);
      if (noMatchesText == null) {
        break missingId;
      }

      id = R.id.noMatchesView;
      Group noMatchesView = rootView.findViewById(id);
      if (noMatchesView == null) {
        break missingId;
      }

      id = R.id.searchNoMatches;
      AppCompatImageView searchNoMatches = rootView.findViewById(id);
      if (searchNoMatches == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = rootView.findViewById(id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = rootView.findViewById(id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      MusicLibrarySearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed. Casting the root fails with ClassCastException
      // unless it is a ConstraintLayout.
      return new FragmentMusicLibrarySearchBinding((ConstraintLayout) rootView, noMatchesText,
          noMatchesView, searchNoMatches, searchProgress, searchRecycler, searchView);
    }
    // For example, with searchRecycler and searchView both absent, the block is left at
    // searchRecycler. id is then R.id.searchRecycler, searchView is never looked up, and only
    // searchRecycler is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
