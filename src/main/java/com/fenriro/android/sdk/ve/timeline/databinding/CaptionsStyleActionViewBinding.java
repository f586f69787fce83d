/*
 * Holds the typeface, color, align and fill buttons and a ConstraintLayout Group of the captions
 * style action view. There is no parentless inflate: the layout is always inflated into a required
 * parent, which then serves as the root. inflate attaches the inflated views to that parent and
 * then binds against the parent itself. bind checks five ids in order and throws a
 * NullPointerException naming the first missing one. Because the root is typed as a plain View,
 * bind does no cast, so any view type that holds these ids is accepted.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import java.util.Objects;

/**
 * The views of captions_style_action_view, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsStyleActionViewBinding implements ViewBinding {
  /**
   * When built through inflate this is the parent passed in, not a view from the layout; getRoot
   * therefore returns that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView typefaceButton;

  @NonNull
  public final ImageView colorButton;

  @NonNull
  public final ImageView editorTextAlignBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  /**
   * A ConstraintLayout Group, which applies its visibility to all the views it references
   * together.
   */
  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  /**
   * Private; only bind calls it, after all five children were found.
   */
  private CaptionsStyleActionViewBinding(@NonNull View rootView, @NonNull ImageView typefaceButton, @NonNull ImageView colorButton, @NonNull ImageView editorTextAlignBtn, @NonNull ImageView editorTextFillBtn, @NonNull Group editorTextAppearanceParamsGroup) {
    this.rootView = rootView;
    this.typefaceButton = typefaceButton;
    this.colorButton = colorButton;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the layout into [parent], which becomes the root. */
  @NonNull
  public static CaptionsStyleActionViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is "parent" before anything is inflated,
    // because the parent must receive the inflated views.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to parent because parent is non-null, so the layout's
    // views become children of parent.
    inflater.inflate(R.layout.captions_style_action_view, parent);
    // bind searches the whole subtree of parent, so matching ids that were already in parent
    // before this call would also be found.
    return bind(parent);
  }

  @NonNull
  public static CaptionsStyleActionViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup runs only if the previous one succeeded; a break jumps to the throw with id
    // naming the failed view.
    missingId: {
      id = R.id.typefaceButton;
      ImageView typefaceButton = rootView.findViewById(id);
      if (typefaceButton == null) {
        break missingId;
      }

      id = R.id.colorButton;
      ImageView colorButton = rootView.findViewById(id);
      if (colorButton == null) {
        break missingId;
      }

      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = rootView.findViewById(id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = rootView.findViewById(id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAppearanceParamsGroup;
      Group editorTextAppearanceParamsGroup = rootView.findViewById(id);
      if (editorTextAppearanceParamsGroup == null) {
        break missingId;
      }

      // No cast: the stored root is exactly the view given to bind.
      return new CaptionsStyleActionViewBinding(rootView, typefaceButton, colorButton, editorTextAlignBtn, editorTextFillBtn, editorTextAppearanceParamsGroup);
    }
    // getResourceName supplies the full package:id/name form of the first missing id for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
