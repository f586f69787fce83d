package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.R;

import java.util.Objects;

/**
 * View binding of view_editor_search, inflated into the EditorSearchView itself.
 */
public final class ViewEditorSearchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorSearchClearButton;

  @NonNull
  public final TextView editorSearchCancelButton;

  @NonNull
  public final EditText editorSearchTextView;

  private ViewEditorSearchBinding(@NonNull View rootView, @NonNull ImageView editorSearchClearButton,
      @NonNull TextView editorSearchCancelButton, @NonNull EditText editorSearchTextView) {
    this.rootView = rootView;
    this.editorSearchClearButton = editorSearchClearButton;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchTextView = editorSearchTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_editor_search, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorSearchBinding bind(@NonNull View rootView) {
    int id = R.id.editorSearchClearButton;
    ImageView editorSearchClearButton = rootView.findViewById(id);
    if (editorSearchClearButton != null) {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = rootView.findViewById(id);
      if (editorSearchCancelButton != null) {
        id = R.id.editorSearchTextView;
        EditText editorSearchTextView = rootView.findViewById(id);
        if (editorSearchTextView != null) {
          return new ViewEditorSearchBinding(rootView, editorSearchClearButton,
              editorSearchCancelButton, editorSearchTextView);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
