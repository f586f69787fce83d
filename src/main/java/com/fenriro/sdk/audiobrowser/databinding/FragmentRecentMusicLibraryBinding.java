/*
 * Binds the child views of the recent-tracks library layout to typed fields so callers avoid
 * repeated findViewById calls. Both inflate overloads end in bind, which resolves every child by
 * ID from the inflated root and hands them all to the private constructor at once. An instance
 * therefore either has every field set or is never created. The root must be a ConstraintLayout,
 * because bind casts it.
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

public final class FragmentRecentMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noRecentHeader;

  @NonNull
  public final TextView noRecentMessage;

  /**
   * A ConstraintLayout Group: setting its visibility applies it to each view it references in the
   * layout, so one call shows or hides them together.
   */
  @NonNull
  public final Group noRecentTracks;

  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  @NonNull
  public final RecyclerView recentRecycler;

  private FragmentRecentMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noRecentHeader, @NonNull TextView noRecentMessage,
      @NonNull Group noRecentTracks, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground,
      @NonNull RecyclerView recentRecycler) {
    this.rootView = rootView;
    this.noRecentHeader = noRecentHeader;
    this.noRecentMessage = noRecentMessage;
    this.noRecentTracks = noRecentTracks;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.recentRecycler = recentRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes cannot become LayoutParams at inflation time,
    // so the container it is later added to decides its sizing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachment is asked for. A true value would make inflate
    // return the parent instead of the layout's own root, which bind needs. The parent still
    // supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_recent_music_library, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Each step sets id before searching, so a break leaves id on the lookup that failed. For
    // example, with noRecentMessage absent, the header passes, id is R.id.noRecentMessage, and
    // that ID is reported.
    missingId: {
      id = R.id.noRecentHeader;
      TextView noRecentHeader = rootView.findViewById(id);
      if (noRecentHeader == null) {
        break missingId;
      }

      id = R.id.noRecentMessage;
      TextView noRecentMessage = rootView.findViewById(id);
      if (noRecentMessage == null) {
        break missingId;
      }

      id = R.id.noRecentTracks;
      Group noRecentTracks = rootView.findViewById(id);
      if (noRecentTracks == null) {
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

      id = R.id.recentRecycler;
      RecyclerView recentRecycler = rootView.findViewById(id);
      if (recentRecycler == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // bound root is not a ConstraintLayout.
      return new FragmentRecentMusicLibraryBinding((ConstraintLayout) rootView, noRecentHeader,
          noRecentMessage, noRecentTracks, progress, progressBar, progressBarBackground,
          recentRecycler);
    }
    // getResourceName yields the package:type/entry form, so the message shows the readable ID
    // name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
