/*
 * Binds the view_music_library_search layout, a cancel text, a search EditText and a delete image,
 * to typed fields. Unlike the other bindings here, it inflates only into a required parent,
 * attaching the content in the same call, and then binds against that parent. The parent therefore
 * serves as the root. bind looks up the three children in order and throws a NullPointerException
 * naming the first missing id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.audiobrowser.R;

import java.util.Objects;

public final class ViewMusicLibrarySearchBinding implements ViewBinding {
  /**
   * Kept as a plain View because it is whatever view bind received; through inflate this is the
   * caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView editorSearchCancelButton;

  @NonNull
  public final EditText editorSearchTextView;

  @NonNull
  public final AppCompatImageView searchDeleteButton;

  private ViewMusicLibrarySearchBinding(@NonNull View rootView,
      @NonNull TextView editorSearchCancelButton, @NonNull EditText editorSearchTextView,
      @NonNull AppCompatImageView searchDeleteButton) {
    this.rootView = rootView;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchTextView = editorSearchTextView;
    this.searchDeleteButton = searchDeleteButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a message naming parent, since the inflate call below attaches to it and
    // bind then searches within it.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout to parent in one call. Its return value is
    // ignored, and bind searches from parent, so the children are found wherever they landed
    // inside it.
    inflater.inflate(R.layout.view_music_library_search, parent);
    // Binding from parent means getRoot returns the caller's container, not a view created here.
    return bind(parent);
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = rootView.findViewById(id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      id = R.id.editorSearchTextView;
      EditText editorSearchTextView = rootView.findViewById(id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      id = R.id.searchDeleteButton;
      AppCompatImageView searchDeleteButton = rootView.findViewById(id);
      if (searchDeleteButton == null) {
        break missingId;
      }

      // rootView is stored without a cast, so a root of any View type can be bound.
      return new ViewMusicLibrarySearchBinding(rootView, editorSearchCancelButton,
          editorSearchTextView, searchDeleteButton);
    }
    // id holds the id whose lookup returned null, and it is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
