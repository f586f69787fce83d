/*
 * Holds typed references to the views of the bottom-sheet library layout: a fragment_container
 * frame, a header and close icon, and a no-connection state with a tryAgain button. inflate always
 * inflates detached, optionally adds the root to the parent itself, then calls bind. bind looks up
 * all nine child views by ID and builds the instance only if each is found. A missing view ends in
 * a NullPointerException naming its resource, and a root other than a ConstraintLayout ends in a
 * ClassCastException.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

public final class FragmentSoundstripeBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FrameLayout slot whose children are not bound here, so anything placed in it must be looked
   * up or managed separately.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView musicLibraryCloseView;

  @NonNull
  public final TextView musicLibraryHeader;

  @NonNull
  public final View noConnectionBackground;

  /**
   * Setting this Group's visibility applies it to each view the layout lists as referenced, so
   * those views switch together.
   */
  @NonNull
  public final Group noConnectionGroup;

  @NonNull
  public final TextView noConnectionHeader;

  @NonNull
  public final TextView noConnectionMessage;

  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final AppCompatButton tryAgain;

  private FragmentSoundstripeBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull AppCompatImageView musicLibraryCloseView,
      @NonNull TextView musicLibraryHeader, @NonNull View noConnectionBackground,
      @NonNull Group noConnectionGroup, @NonNull TextView noConnectionHeader,
      @NonNull TextView noConnectionMessage, @NonNull View snackbarAnchor,
      @NonNull AppCompatButton tryAgain) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.musicLibraryCloseView = musicLibraryCloseView;
    this.musicLibraryHeader = musicLibraryHeader;
    this.noConnectionBackground = noConnectionBackground;
    this.noConnectionGroup = noConnectionGroup;
    this.noConnectionHeader = noConnectionHeader;
    this.noConnectionMessage = noConnectionMessage;
    this.snackbarAnchor = snackbarAnchor;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundstripeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundstripeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout's own root, not the parent; a given
    // parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_soundstripe_bottom_sheet, parent, false);
    if (attachToParent) {
      // Needs parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundstripeBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // fragment_container is tried first, so if rootView belongs to another layout entirely, the
    // reported ID is R.id.fragment_container.
    missingId: {
      // IDs here mix snake_case (fragment_container, no_connection_*, try_again) with camelCase,
      // while every field is camelCase. When tracing a field, search the layout for the ID form.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.musicLibraryCloseView;
      AppCompatImageView musicLibraryCloseView = rootView.findViewById(id);
      if (musicLibraryCloseView == null) {
        break missingId;
      }

      id = R.id.musicLibraryHeader;
      TextView musicLibraryHeader = rootView.findViewById(id);
      if (musicLibraryHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_background;
      View noConnectionBackground = rootView.findViewById(id);
      if (noConnectionBackground == null) {
        break missingId;
      }

      id = R.id.no_connection_group;
      Group noConnectionGroup = rootView.findViewById(id);
      if (noConnectionGroup == null) {
        break missingId;
      }

      id = R.id.no_connection_header;
      TextView noConnectionHeader = rootView.findViewById(id);
      if (noConnectionHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_message;
      TextView noConnectionMessage = rootView.findViewById(id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = rootView.findViewById(id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.try_again;
      // findViewById is generic, so a view of another class under try_again fails with
      // ClassCastException on this assignment rather than returning null.
      AppCompatButton tryAgain = rootView.findViewById(id);
      if (tryAgain == null) {
        break missingId;
      }

      // All nine lookups passed; only here does the root get cast and wrapped.
      return new FragmentSoundstripeBottomSheetBinding((ConstraintLayout) rootView,
          fragmentContainer, musicLibraryCloseView, musicLibraryHeader, noConnectionBackground,
          noConnectionGroup, noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
