/*
 * Binds the cancel, done and play image views of the playback controller layout. inflate has no
 * standalone form: it inflates the layout's content straight into a required parent, then binds
 * that parent and keeps it as the root. All three ids must therefore be found under that parent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ViewPlaybackControllerBinding implements ViewBinding {
  /**
   * Plain View because it holds the caller's parent after inflate, or any view passed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView playbackControllerCancelButton;

  @NonNull
  public final AppCompatImageView playbackControllerDoneButton;

  @NonNull
  public final AppCompatImageView playbackControllerPlayButton;

  private ViewPlaybackControllerBinding(@NonNull View rootView,
      @NonNull AppCompatImageView playbackControllerCancelButton,
      @NonNull AppCompatImageView playbackControllerDoneButton,
      @NonNull AppCompatImageView playbackControllerPlayButton) {
    this.rootView = rootView;
    this.playbackControllerCancelButton = playbackControllerCancelButton;
    this.playbackControllerDoneButton = playbackControllerDoneButton;
    this.playbackControllerPlayButton = playbackControllerPlayButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlaybackControllerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message parent, even though the parameter is
    // annotated non-null, so the failure comes before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent, so binding parent afterwards finds them among its
    // descendants.
    inflater.inflate(R.layout.view_playback_controller, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPlaybackControllerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // The three buttons are checked in the order cancel, done, play, and the first absent one is
      // the id the exception reports.
      id = R.id.playbackControllerCancelButton;
      AppCompatImageView playbackControllerCancelButton = rootView.findViewById(id);
      if (playbackControllerCancelButton == null) {
        break missingId;
      }

      id = R.id.playbackControllerDoneButton;
      AppCompatImageView playbackControllerDoneButton = rootView.findViewById(id);
      if (playbackControllerDoneButton == null) {
        break missingId;
      }

      id = R.id.playbackControllerPlayButton;
      AppCompatImageView playbackControllerPlayButton = rootView.findViewById(id);
      if (playbackControllerPlayButton == null) {
        break missingId;
      }

      // No cast is applied, so this succeeds for any root view that contains the three ids.
      return new ViewPlaybackControllerBinding(rootView, playbackControllerCancelButton,
          playbackControllerDoneButton, playbackControllerPlayButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
