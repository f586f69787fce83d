/*
 * Binds the fragment_music_library_bottom_sheet layout into a holder of nine typed child views
 * plus the root. The inflate overloads create the view tree and always delegate to bind, and bind
 * can also wrap a tree inflated elsewhere. bind resolves ids in a fixed order and stops at the
 * first absent one, so a returned instance has every field set, while a failed call returns
 * nothing. Several ids use snake_case resource names such as fragment_container and try_again
 * while the fields use camelCase, so renaming an id in the layout means changing the matching R.id
 * reference here.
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

public final class FragmentMusicLibraryBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView musicLibraryCloseView;

  @NonNull
  public final TextView musicLibraryHeader;

  @NonNull
  public final View noConnectionBackground;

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

  private FragmentMusicLibraryBottomSheetBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with no parent and no attach, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params.
    // The explicit addView then attaches only when asked, and a true attachToParent with a null
    // parent fails there with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_music_library_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLibraryBottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the reported id is always the
      // earliest one in this sequence.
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
      AppCompatButton tryAgain = rootView.findViewById(id);
      if (tryAgain == null) {
        break missingId;
      }

      // The cast root is stored as is. A root that is not a ConstraintLayout throws
      // ClassCastException even though every child was found.
      return new FragmentMusicLibraryBottomSheetBinding((ConstraintLayout) rootView,
          fragmentContainer, musicLibraryCloseView, musicLibraryHeader, noConnectionBackground,
          noConnectionGroup, noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
    }
    // For instance, with every view present except no_connection_group, id stays at
    // R.id.no_connection_group and getResourceName yields its package:type/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
