/*
 * Binds the text editor action bar's views: align, color, fill and typeface image buttons, a done
 * text view, and a constraint Group of appearance controls. inflate adds the layout's views
 * directly into the given parent and then calls bind on that parent, so the parent itself becomes
 * the binding root. bind looks up each required child by id and returns a holder of public final
 * references, or throws if any one is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

import java.util.Objects;

public final class ViewTextEditorActionsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; after inflate this is the caller's parent, not a newly created
   * view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorTextAlignBtn;

  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final TextView editorTextDoneBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  private ViewTextEditorActionsBinding(@NonNull View rootView,
      @NonNull ImageView editorTextAlignBtn, @NonNull Group editorTextAppearanceParamsGroup,
      @NonNull ImageView editorTextColorBtn, @NonNull TextView editorTextDoneBtn,
      @NonNull ImageView editorTextFillBtn, @NonNull ImageView editorTextTypefaceBtn) {
    this.rootView = rootView;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextDoneBtn = editorTextDoneBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" before anything is inflated; the
    // two-argument inflate call attaches into the parent, so one is required.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_text_editor_actions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTextEditorActionsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The labeled block gives one exit for any missing view: each null check breaks past the
    // return and leaves id set to the lookup that failed. The lookups run in a fixed order, so the
    // first missing view is the one reported.
    missingId: {
      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = rootView.findViewById(id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAppearanceParamsGroup;
      Group editorTextAppearanceParamsGroup = rootView.findViewById(id);
      if (editorTextAppearanceParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextColorBtn;
      ImageView editorTextColorBtn = rootView.findViewById(id);
      if (editorTextColorBtn == null) {
        break missingId;
      }

      id = R.id.editorTextDoneBtn;
      TextView editorTextDoneBtn = rootView.findViewById(id);
      if (editorTextDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = rootView.findViewById(id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = rootView.findViewById(id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }

      return new ViewTextEditorActionsBinding(rootView, editorTextAlignBtn,
          editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextDoneBtn, editorTextFillBtn,
          editorTextTypefaceBtn);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // package:id/editorTextDoneBtn, so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
