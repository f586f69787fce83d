/*
 * Builds a typed holder for the views of the captions bottom sheet layout, either by inflating
 * that layout or by wrapping a root view that already exists. Both inflate overloads end in bind.
 * bind looks up each required child by id in a fixed order and stops at the first one that is
 * absent, reporting it by resource name in a NullPointerException. The root must be a
 * CustomFrameLayout: bind casts it and stores the same object as both the root and the background
 * field. Once built, the binding only holds references and never searches the tree again.
 */
package com.fenriro.android.sdk.ve.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.android.sdk.ve.timeline.R;
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsStyleActionView;
import com.fenriro.android.sdk.ve.timeline.captions.CustomFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * The views of captions_bottom_sheet, looked up once in bind; every field is set in the constructor.
 */
public final class CaptionsBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot; when built through bind it is the same object as background.
   */
  @NonNull
  private final CustomFrameLayout rootView;

  /**
   * Not found by id: bind fills it with the root view itself, so this field and getRoot() are one
   * object.
   */
  @NonNull
  public final CustomFrameLayout background;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView styleButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView captionsLanguagesList;

  @NonNull
  public final RecyclerView captionsPreviewList;

  @NonNull
  public final CaptionsStyleActionView textActionsView;

  @NonNull
  public final RecyclerView captionsTextTypefaceRecyclerView;

  @NonNull
  public final RecyclerView captionsTextColorRecyclerView;

  @NonNull
  public final CircularProgressIndicator captionProgress;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView creatingCaptionsText;

  @NonNull
  public final TextView noSpeechText;

  @NonNull
  public final TextView noInternetText;

  @NonNull
  public final TextView checkConnectionText;

  @NonNull
  public final TextView tryAgainButton;

  @NonNull
  public final View snackbarAnchor;

  /**
   * Private so instances come only from bind, which has already checked every child for null; the
   * constructor only assigns.
   */
  private CaptionsBottomSheetBinding(@NonNull CustomFrameLayout rootView, @NonNull CustomFrameLayout background, @NonNull LinearLayout container, @NonNull LinearLayout contentView, @NonNull ImageView closeButton, @NonNull TextView languageText, @NonNull ImageView playButton, @NonNull ImageView editButton, @NonNull ImageView styleButton, @NonNull ImageView clearButton, @NonNull ImageView doneButton, @NonNull View divider, @NonNull RecyclerView captionsLanguagesList, @NonNull RecyclerView captionsPreviewList, @NonNull CaptionsStyleActionView textActionsView, @NonNull RecyclerView captionsTextTypefaceRecyclerView, @NonNull RecyclerView captionsTextColorRecyclerView, @NonNull CircularProgressIndicator captionProgress, @NonNull TextView progressText, @NonNull TextView creatingCaptionsText, @NonNull TextView noSpeechText, @NonNull TextView noInternetText, @NonNull TextView checkConnectionText, @NonNull TextView tryAgainButton, @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.background = background;
    this.container = container;
    this.contentView = contentView;
    this.closeButton = closeButton;
    this.languageText = languageText;
    this.playButton = playButton;
    this.editButton = editButton;
    this.styleButton = styleButton;
    this.clearButton = clearButton;
    this.doneButton = doneButton;
    this.divider = divider;
    this.captionsLanguagesList = captionsLanguagesList;
    this.captionsPreviewList = captionsPreviewList;
    this.textActionsView = textActionsView;
    this.captionsTextTypefaceRecyclerView = captionsTextTypefaceRecyclerView;
    this.captionsTextColorRecyclerView = captionsTextColorRecyclerView;
    this.captionProgress = captionProgress;
    this.progressText = progressText;
    this.creatingCaptionsText = creatingCaptionsText;
    this.noSpeechText = noSpeechText;
    this.noInternetText = noInternetText;
    this.checkConnectionText = checkConnectionText;
    this.tryAgainButton = tryAgainButton;
    this.snackbarAnchor = snackbarAnchor;
  }

  /**
   * Returns the top view of the layout, the one bind received, typed as CustomFrameLayout.
   */
  @Override
  @NonNull
  public CustomFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach; with a null parent the inflater drops the root
   * element's layout_ attributes, so the root carries no layout params from the XML.
   */
  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Does the inflation for both overloads; parent may be null only when attachToParent is false.
   */
  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; parent only supplies layout params unless attachToParent is true.
    View root = inflater.inflate(R.layout.captions_bottom_sheet, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException; the view
    // is added before bind, so the returned root already has its parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the ids below; findViewById checks the view itself
   * and its descendants, so ids nested at any depth are found.
   */
  @NonNull
  public static CaptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id currently being checked, so after a break it names the view that was missing.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw; each
    // lookup runs only if every earlier one succeeded, so the reported id is the first absent one
    // in this order.
    missingId: {
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.languageText;
      TextView languageText = rootView.findViewById(id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.styleButton;
      ImageView styleButton = rootView.findViewById(id);
      if (styleButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.doneButton;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.captionsLanguagesList;
      RecyclerView captionsLanguagesList = rootView.findViewById(id);
      if (captionsLanguagesList == null) {
        break missingId;
      }

      id = R.id.captionsPreviewList;
      RecyclerView captionsPreviewList = rootView.findViewById(id);
      if (captionsPreviewList == null) {
        break missingId;
      }

      id = R.id.textActionsView;
      // The result of findViewById is cast to CaptionsStyleActionView on assignment, so a view of
      // another class under this id throws ClassCastException rather than breaking out.
      CaptionsStyleActionView textActionsView = rootView.findViewById(id);
      if (textActionsView == null) {
        break missingId;
      }

      id = R.id.captionsTextTypefaceRecyclerView;
      RecyclerView captionsTextTypefaceRecyclerView = rootView.findViewById(id);
      if (captionsTextTypefaceRecyclerView == null) {
        break missingId;
      }

      id = R.id.captionsTextColorRecyclerView;
      RecyclerView captionsTextColorRecyclerView = rootView.findViewById(id);
      if (captionsTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.captionProgress;
      CircularProgressIndicator captionProgress = rootView.findViewById(id);
      if (captionProgress == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.creatingCaptionsText;
      TextView creatingCaptionsText = rootView.findViewById(id);
      if (creatingCaptionsText == null) {
        break missingId;
      }

      id = R.id.noSpeechText;
      TextView noSpeechText = rootView.findViewById(id);
      if (noSpeechText == null) {
        break missingId;
      }

      id = R.id.noInternetText;
      TextView noInternetText = rootView.findViewById(id);
      if (noInternetText == null) {
        break missingId;
      }

      id = R.id.checkConnectionText;
      TextView checkConnectionText = rootView.findViewById(id);
      if (checkConnectionText == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      TextView tryAgainButton = rootView.findViewById(id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // Last of twenty-three required lookups; passing this check means every child was found.
      id = R.id.snackbarAnchor;
      View snackbarAnchor = rootView.findViewById(id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      // Both casts need the root to be a CustomFrameLayout; any other root type throws
      // ClassCastException here, after all the id lookups have already passed.
      return new CaptionsBottomSheetBinding((CustomFrameLayout) rootView, (CustomFrameLayout) rootView, container, contentView, closeButton, languageText, playButton, editButton, styleButton, clearButton, doneButton, divider, captionsLanguagesList, captionsPreviewList, textActionsView, captionsTextTypefaceRecyclerView, captionsTextColorRecyclerView, captionProgress, progressText, creatingCaptionsText, noSpeechText, noInternetText, checkConnectionText, tryAgainButton, snackbarAnchor);
    }
    // For example, if container is found but contentView is not, id still equals R.id.contentView
    // and the message ends with its full resource name, in package:id/contentView form.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers are not forced to handle it and an
    // incomplete layout surfaces at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
