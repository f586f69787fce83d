/*
 * Lets the user pick a sticker and places it on the image as a layer in LayerListSettings. A
 * horizontal category list drives the panel: a built-in category fills the grid with stickers, and
 * a custom category shows a fragment in a container instead. A chosen sticker comes from the grid,
 * the gallery picker, a custom fragment (onStickerSelected) or a metadata dialog (setMetadata),
 * and each path ends in the public chooseSticker. That method either swaps the asset on the layer
 * that was selected when the panel attached, or adds a new layer. UiStateSticker holds the
 * selected category index and the asset waiting for metadata, and the clickedOnSticker flag blocks
 * repeated sticker clicks until a choice is handled.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.LoadState.SourceType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.BrivaTixActivity;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.MetadataImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.smart.MetadataProvider;
import ly.img.android.pesdk.ui.smart.StickerMetadataListener;
import ly.img.android.pesdk.ui.sticker.R;
import ly.img.android.pesdk.ui.sticker.custom.CustomStickerSelectedListener;
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment;
import ly.img.android.pesdk.ui.utils.IntentUtils;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This ToolPanel manage the panel to chose a {@link ly.img.android.pesdk.backend.model.config.ImageStickerAsset} and add it to {@link LayerListSettings}
 */
public class StickerToolPanel extends AbstractToolPanel implements
    DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, DataSourceArrayList.Callback,
    CustomStickerSelectedListener, StickerMetadataListener {

  /**
   * This is the name of this toolPanel
   */
  public static final String TOOL_ID = "brivatix_tool_sticker_selection";

  /**
   * Custom sticker fragments are tagged with this prefix plus the category id, so lookups by
   * prefix use contains() and match every category's fragment.
   */
  private final static String CUSTOM_STICKERS_FRAGMENT_TAG = "CUSTOM_STICKERS_FRAGMENT_TAG";
  private final static String CUSTOM_METADATA_FRAGMENT_TAG = "CUSTOM_METADATA_FRAGMENT_TAG";


  /**
   * Static and shared by every panel instance: onAttached sets its data and MIME extra again on
   * each attach, and useGalleryUploadAction launches a copy of it.
   */
  public static Intent STICKER_PICKER_INTENT = IntentUtils.getImagePickerIntent(false);

  private static final int LAYOUT = R.layout.brivatix_panel_tool_sticker;
  /**
   * Snapshot taken in onAttached: when null, chooseSticker adds a new layer; otherwise it replaces
   * the asset on this existing layer.
   */
  private ImageStickerLayerSettings selectedSticker;
  /**
   * Guards against handling a second grid sticker click while one is still being processed. It is
   * cleared when an existing layer is updated, when a metadata dialog is created or fails, and on
   * detach.
   */
  private boolean clickedOnSticker = false;
  private HorizontalListView listView;
  private RecyclerView gridView;
  private DataSourceListAdapter gridAdapter;
  private DataSourceListAdapter categoryListAdapter;
  private DraggableExpandView expandView;
  private FragmentContainerView customStickersContainer;
  private AssetConfig assetConfig;
  private LayerListSettings layerSettings;
  private UiConfigSticker uiConfigSticker;
  private UiStateSticker uiStateSticker;

  /**
   * @param stateHandler The stateHandler tool panels should use
   * @see Settings
   */
  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    // The settings and state models are fetched once here and reused for the panel's whole
    // lifetime.
    super(stateHandler);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    layerSettings = stateHandler.getSettingsModel(LayerListSettings.class);
    uiConfigSticker = stateHandler.getSettingsModel(UiConfigSticker.class);
    uiStateSticker = stateHandler.getStateModel(UiStateSticker.class);
  }

  /**
   * Runs from a Runnable posted after a built-in category is clicked.
   */
  private void expandViewOpenNow() {
    expandView.open();
  }

  /**
   * Runs from a Runnable posted after a custom category is clicked.
   */
  private void expandViewOpenLater() {
    expandView.open();
  }

  /**
   * Re-dispatches a click when the removed index equals the selected category, so the view reloads
   * whatever entry now sits at that index. Example: selected 2, item 2 removed, so a click is
   * dispatched for index 2, which now holds the former item 3.
   */
  private void updateCategoryOnItemRemoved(int index) {
    if (uiStateSticker.getSelectedCategory() == index) {
      categoryListAdapter.dispatchOnItemClick(index);
      categoryListAdapter.setSelection(index);
    }
  }

  /**
   * The removed range is half-open, [startIndex, endIndex). Example: start 1, end 3 and selected 2
   * triggers a re-dispatch, but selected 3 does not.
   */
  private void updateCategoryOnItemsRemoved(int startIndex, int endIndex) {
    if (uiStateSticker.getSelectedCategory() >= startIndex && uiStateSticker.getSelectedCategory() < endIndex) {
      categoryListAdapter.dispatchOnItemClick(uiStateSticker.getSelectedCategory());
      categoryListAdapter.setSelection(uiStateSticker.getSelectedCategory());
    }
  }


  /**
   * Get the Sticker Layer Settings
   *
   * @return the Sticker Layer Settings
   */
  private ImageStickerLayerSettings getStickerLayerSettings() {
    // Returns null both when nothing is selected and when the selected layer is some other layer
    // type.
    AbsLayerSettings selected = layerSettings.getSelected();
    if (selected instanceof ImageStickerLayerSettings) {
      return (ImageStickerLayerSettings) selected;
    }
    return null;
  }

  /**
   * Select a {@link ImageStickerAsset} and show it in UI
   *
   * @param asset the {@link ImageStickerAsset} to select
   */
  public void chooseSticker(ImageStickerAsset asset) {
    if (selectedSticker == null) {
      attachSticker(asset);
    } else {
      selectedSticker.setStickerConfig(asset);
      // Assets without options get their solid and colorize colors reset to 0, so colors set for
      // the previous asset do not carry over.
      if (ImageStickerAsset.OPTION_MODE.NO_OPTIONS.equals(asset.getOptionMode())) {
        selectedSticker.setStickerSolidColor(0);
        selectedSticker.setStickerColorizeColor(0);
      }
      // Only this replace path clears the guard here; the attach path leaves it set.
      clickedOnSticker = false;
    }

    // Closing the sheet after every choice hides the grid once a sticker is placed.
    if (null != expandView) {
      expandView.close();
    }
  }


  /**
   * Create a {@link Animator AnimatorSet} to show the view
   *
   * @param view the view which attach to ui
   * @return the Animator to transit the view in
   */
  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Both the category list and the sheet fade in. The list slides up from its own height and the
    // sheet from half of its height. Example: list height 200 starts at translationY 200; sheet
    // height 400 starts at 200.
    ObjectAnimator gridAlphaAni = ObjectAnimator.ofFloat(listView, "alpha", 0, 1);
    ObjectAnimator sheetAlphaAni = ObjectAnimator.ofFloat(expandView, "alpha", 0, 1);
    ObjectAnimator gridTransYAni = ObjectAnimator.ofFloat(listView, "translationY", listView.getHeight(), 0);
    ObjectAnimator sheetTransYAni = ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0);
    animatorSet.playTogether(gridAlphaAni, sheetAlphaAni, gridTransYAni, sheetTransYAni);
    // Puts the two views on hardware layers for the duration of the animation.
    animatorSet.addListener(new SetHardwareAnimatedViews(listView, expandView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  /**
   * Create a {@link Animator AnimatorSet} to close the view
   *
   * @param view the view which attach to ui
   * @return the Animator to transit the view out
   */
  @NonNull
  @Override
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();

    ObjectAnimator alphaAni = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
    // The whole panel view slides down by the list's height while it fades out over the same 300
    // ms.
    ObjectAnimator transYAni = ObjectAnimator.ofFloat(view, "translationY", 0, listView.getHeight());
    animatorSet.playTogether(alphaAni, transYAni);
    animatorSet.addListener(new SetHardwareAnimatedViews(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);

    // Custom sticker fragments left in the fragment manager are removed synchronously before the
    // views are set up. A metadata dialog that still exists is kept, and its listener is pointed
    // at this panel instead.
    findAndRemoveAllCustomStickerFragments(CUSTOM_STICKERS_FRAGMENT_TAG);
    DialogFragment dialogFragment = findCustomMetadataFragment();

    // Assumes the dialog under that tag implements MetadataProvider; the cast throws otherwise.
    if (dialogFragment != null) {
      ((MetadataProvider) dialogFragment).setStickerMetadataListener(this);
    }

    // Sets the data URI and MIME type on the shared static intent again each time the panel
    // attaches.
    STICKER_PICKER_INTENT.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    STICKER_PICKER_INTENT.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

    // Captured once per attach; chooseSticker relies on this value rather than on the current
    // selection.
    selectedSticker = getStickerLayerSettings();

    gridView = view.findViewById(R.id.grid);
    listView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList);
    expandView = view.findViewById(R.id.expandView);
    customStickersContainer = view.findViewById(R.id.custom_stickers_container);

    DataSourceArrayList list = uiConfigSticker.getStickerLists();
    // Registered here and removed in onDetached, so the removal callbacks below fire only while
    // the panel is attached.
    list.addCallback(this);

    if (null != listView) {
      categoryListAdapter = new DataSourceListAdapter();
      categoryListAdapter.setData(list);
      categoryListAdapter.setOnItemClickListener(this);
      listView.setAdapter(categoryListAdapter);
    }

    if (null != gridView) {
      gridAdapter = new DataSourceListAdapter();
      gridAdapter.setOnItemClickListener(this);
      gridView.setAdapter(gridAdapter);
    }

    // Select the last selected category, or the first category entry
    int epdsIndex = uiStateSticker.getSelectedCategory();
    // Restores the stored category. If that entry is not a category, the loop scans from index 0
    // until it reaches a category or null, or runs past the item count. Example: index 0 holds a
    // plain entry, so i=0 loads it again, i=1 loads the category at 1, and the loop stops.
    DataSourceInterface episodeItem = categoryListAdapter.getEntityAt(epdsIndex);

    for (int i = 0; episodeItem != null
        && !(episodeItem instanceof StickerCategoryItem)
        && !(episodeItem instanceof CustomStickerCategoryItem)
        && i < categoryListAdapter.getItemCount(); i++) {
      episodeItem = categoryListAdapter.getEntityAt(i);
    }

    if (null != episodeItem) {
      // Dispatching the click runs onItemClick, which fills the grid or shows the custom fragment;
      // setSelection only highlights the entry.
      categoryListAdapter.dispatchOnItemClick(episodeItem);
      categoryListAdapter.setSelection(episodeItem);
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean direct) {
    // On a direct detach the layer selection is cleared; otherwise the selected layer stays
    // selected.
    if (direct) {
      layerSettings.setSelected(null);
    }
    return super.onBeforeDetach(view, direct);
  }

  @Override
  public void onDetached() {
    clickedOnSticker = false;
    // Paired with addCallback in onAttached, so a detached panel gets no list updates.
    uiConfigSticker.getStickerLists().removeCallback(this);
  }

  @Override
  public void onDetach() {
    // Fragments are told the panel closed before they are removed, because removal commits
    // immediately.
    dispatchPanelClosedToCustomStickerFragments();
    findAndRemoveAllCustomStickerFragments(CUSTOM_STICKERS_FRAGMENT_TAG);
    findAndRemoveAllCustomStickerFragments(CUSTOM_METADATA_FRAGMENT_TAG);
  }

  private void dispatchPanelClosedToCustomStickerFragments() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }

    for (Fragment fragment : supportFragmentManager.getFragments()) {
      if (fragment instanceof CustomStickersFragment) {
        ((CustomStickersFragment) fragment).onStickerPanelClosed();
      }
    }
  }

  /**
   * Hides every custom sticker fragment except ignoreFragment in a single transaction, created
   * only when the first match is found. The commit is asynchronous, unlike the removal method
   * below.
   */
  private void findAndHideAllCustomStickerFragments(@Nullable Fragment ignoreFragment) {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }

    FragmentTransaction fragmentTransaction = null;
    for (Fragment fragment : supportFragmentManager.getFragments()) {
      if (ignoreFragment == fragment) {
        continue;
      }

      // contains() is needed because each fragment's tag is the prefix followed by its category
      // id.
      if (fragment.getTag() != null && fragment.getTag().contains(CUSTOM_STICKERS_FRAGMENT_TAG)) {
        if (fragmentTransaction == null) {
          fragmentTransaction = supportFragmentManager.beginTransaction();
        }
        fragmentTransaction.hide(fragment);
      }
    }

    if (fragmentTransaction != null) {
      fragmentTransaction.commit();
    }
  }

  /**
   * Removes all fragments whose tag contains the given tag. The sticker prefix therefore matches
   * every per-category fragment, and the metadata tag matches the dialog.
   */
  private void findAndRemoveAllCustomStickerFragments(String tag) {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }

    FragmentTransaction fragmentTransaction = null;
    for (Fragment fragment : supportFragmentManager.getFragments()) {
      if (fragment.getTag() != null && fragment.getTag().contains(tag)) {
        if (fragmentTransaction == null) {
          fragmentTransaction = supportFragmentManager.beginTransaction();
        }
        fragmentTransaction.remove(fragment);
      }
    }
    if (fragmentTransaction != null) {
      // commit now, so we are sure these fragments are killed before this panel gets started again.
      fragmentTransaction.commitNow();
    }
  }

  @Nullable
  private CustomStickersFragment findCustomStickersFragment(String id) {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return null;
    }

    // Uses the same prefix-plus-id tag that onItemClick gives a fragment when it adds one.
    Fragment fragment = supportFragmentManager.findFragmentByTag(CUSTOM_STICKERS_FRAGMENT_TAG + id);
    return fragment == null ? null : (CustomStickersFragment) fragment;
  }

  @Nullable
  private DialogFragment findCustomMetadataFragment() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return null;
    }

    Fragment fragment = supportFragmentManager.findFragmentByTag(CUSTOM_METADATA_FRAGMENT_TAG);
    return fragment == null ? null : (DialogFragment) fragment;
  }

  @Override
  public void onItemClick(@NonNull AbstractIdItem item) {
    // A grid sticker is handled only while no earlier sticker click is pending; the other branches
    // ignore the flag.
    if (!clickedOnSticker && item instanceof ImageStickerItem) {
      clickedOnSticker = true;
      chooseSticker((ImageStickerItem) item);
    } else if (item instanceof PersonalStickerAddItem) {
      useGalleryUploadAction();
    } else if (item instanceof StickerCategoryItem) {
      // Built-in category: the grid is shown, and the custom container and all custom fragments
      // are hidden.
      gridView.setVisibility(View.VISIBLE);
      customStickersContainer.setVisibility(View.GONE);
      findAndHideAllCustomStickerFragments(null);

      int of = categoryListAdapter.getPosition(item);
      // The stored position is the one onAttached restores next time.
      uiStateSticker.setSelectedCategory(of);
      // Scrolls back to the top before swapping in the new category's stickers.
      gridView.scrollToPosition(0);
      gridAdapter.setData(((StickerCategoryItem) item).getStickerList());
      if (null != expandView) {
        // Posted to the view's message queue, so the sheet opens after this click handling
        // returns.
        expandView.post(new Runnable() {
          @Override
          public void run() {
            expandViewOpenNow();
          }
        });
      }

    } else if (item instanceof CustomStickerCategoryItem) {
      // Each custom category keeps its own fragment, found by tag, so switching back reuses it
      // instead of creating a new one.
      CustomStickersFragment customStickersFragment = findCustomStickersFragment(item.getId());

      gridView.setVisibility(View.GONE);
      customStickersContainer.setVisibility(View.VISIBLE);

      int of = categoryListAdapter.getPosition(item);
      uiStateSticker.setSelectedCategory(of);

      FragmentManager supportFragmentManager = getSupportFragmentManager();
      // A new fragment is created by reflection, which requires a public no-argument constructor.
      // Any failure is only printed, and no fragment is added.
      if (customStickersFragment == null) {
        Class<? extends CustomStickersFragment> fragmentClass = ((CustomStickerCategoryItem) item)
            .getFragmentClass();

        try {
          customStickersFragment = fragmentClass.newInstance();
          customStickersFragment.setStickerSelectedListener(this);

          // The commit allows state loss, so it does not throw if the activity state was already
          // saved.
          if (supportFragmentManager != null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.custom_stickers_container, customStickersFragment,
                    CUSTOM_STICKERS_FRAGMENT_TAG + item.getId())
                .commitAllowingStateLoss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (supportFragmentManager != null) {
        supportFragmentManager
            .beginTransaction()
            .show(customStickersFragment)
            .commitAllowingStateLoss();
      }
      // Hides every other custom fragment. If creation failed, the reference is null and all
      // custom fragments are hidden.
      findAndHideAllCustomStickerFragments(customStickersFragment);

      if (null != expandView) {
        expandView.post(new Runnable() {
          @Override
          public void run() {
            expandViewOpenLater();
          }
        });
      }
    }
  }

  private void chooseSticker(ImageStickerItem itemData) {
    // Resolves the item to its asset through the AssetConfig map of sticker assets.
    ImageStickerAsset item = itemData.getData(assetConfig.getAssetMap(ImageStickerAsset.class));

    // Try to create a Fragment to set metadata.
    if (itemData instanceof MetadataImageStickerItem) {
      // Metadata stickers open a dialog first. The asset is parked in UiStateSticker until
      // setMetadata picks it up.
      Class<? extends DialogFragment> fragmentClass = ((MetadataImageStickerItem) itemData).getFragmentClass();
      try {
        DialogFragment fragment = fragmentClass.newInstance();
        ((MetadataProvider) fragment).setStickerMetadataListener(this);
        uiStateSticker.setSelectedMetadataImageStickerAsset(item);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        if (supportFragmentManager == null) {
          return;
        }

        fragment.show(supportFragmentManager, CUSTOM_METADATA_FRAGMENT_TAG);
        // The guard is cleared as soon as the dialog is created, so the grid accepts clicks again
        // while the dialog is open.
        fragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
          @Override
          public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
            clickedOnSticker = false;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        // A failed dialog creation clears the guard so later clicks still work.
        clickedOnSticker = false;
      }
    } else {
      // Plain stickers go straight to the asset-based chooseSticker.
      chooseSticker(item);
    }
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings is listed for history, since this panel changes only the layers.
    return new Class[]{
        LayerListSettings.class,
    };
  }

  /**
   * Only RESULT_OK is handled; a cancelled pick does nothing. The picked URI must be detected as
   * an image. It then becomes a temporary asset that is registered in AssetConfig and added to the
   * personal sticker list before it is chosen.
   */
  private void handleGalleryUpload(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      SourceType sourceType = SourceType.detectTypeSafe(data.getData());

      if (sourceType == SourceType.IMAGE) {
        final ImageStickerAsset asset = ImageStickerAsset.createTemporaryStickerAsset(data.getData());

        StateHandler stateHandler = getStateHandler();
        stateHandler.get(AssetConfig.class).addAsset(new AbstractAsset[]{asset});
        stateHandler.get(UiConfigSticker.class).addToPersonalStickerList(ImageStickerItem.createFromAsset(asset));

        // chooseSticker touches views and layer state, so it runs on the main thread.
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            chooseSticker(asset);
          }
        });
      } else {
        // Any URI that is not detected as an image only shows a toast.
        Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.brivatix_unknown_source_from_gallery, Toast.LENGTH_LONG).show();
      }
    }
  }

  public void useGalleryUploadAction() {
    BrivaTixActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Launches a copy, so the shared static intent is not handed to the activity.
    Intent intent = new Intent(STICKER_PICKER_INTENT);
    try {
      activity.getActivityResult(intent, (resultCode, data) -> handleGalleryUpload(resultCode, data));
    } catch (ActivityNotFoundException e) {
      // Shown when no activity can handle the picker intent.
      Toast.makeText(PESDK.getAppContext(), ly.img.android.R.string.brivatix_no_gallery_found, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Attach information to the selected metadata {@link ImageStickerAsset} and choose the sticker.
   *
   * @param data the metadata
   */
  @Override
  public void setMetadata(@NonNull Map<String, String> data) {
    // Takes the parked asset and clears it, so the same asset is not consumed twice.
    final ImageStickerAsset asset = uiStateSticker.getSelectedMetadataImageStickerAsset();
    uiStateSticker.setSelectedMetadataImageStickerAsset(null);

    // Builds a new asset from the parked one combined with the metadata map.
    final ImageStickerAsset stickerAsset = ImageStickerAsset.createWithMetadata(asset, data);
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        chooseSticker(stickerAsset);
        // The dialog is dismissed only after the sticker has been chosen, in the same main-thread
        // run.
        DialogFragment dialogFragment = findCustomMetadataFragment();
        if (dialogFragment != null) {
          dialogFragment.dismiss();
        }
      }
    });
  }

  @Override
  public void onStickerSelected(@NonNull ImageSource source) {
    // Unlike the gallery path, this asset is registered in AssetConfig but not added to the
    // personal sticker list.
    final ImageStickerAsset asset = ImageStickerAsset.createTemporaryStickerAsset(source);
    StateHandler stateHandler = getStateHandler();
    stateHandler.get(AssetConfig.class).addAsset(new AbstractAsset[]{asset});
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        chooseSticker(asset);
      }
    });
  }

  /**
   * Create a {@link ImageStickerLayerSettings} with the given {@link ImageStickerAsset}
   * to show the created {@link ImageStickerLayerSettings}.
   *
   * @param asset the asset which should be attached to create the {@link ImageStickerLayerSettings}
   */
  @MainThread
  public void attachSticker(final ImageStickerAsset asset) {
    StateHandler stateHandler = getStateHandler();
    // Creates a new image sticker layer model bound to the asset.
    SpriteLayerSettings spriteLayerSettings = stateHandler.createLayerSettingsModel(ImageStickerLayerSettings.class, asset);

    CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
    // With auto-select on, the new layer is added and selected. Otherwise it is only added, and
    // goBackwards(false) is called on the menu state.
    if (canvasSettings.getAutoSelectSprites()) {
      layerSettings.addAndSelectLayer(spriteLayerSettings);
    } else {
      layerSettings.addLayer(spriteLayerSettings);
      stateHandler.getStateModel(UiStateMenu.class).goBackwards(false);
    }
  }

  // STATUS CHANGE listener handling

  @Override
  public void listInvalid(List list) {}

  @Override
  public void listItemAdded(List list, int index) {}

  @Override
  public void beforeListItemRemoved(List list, int index) {}

  @Override
  public void listItemRemoved(List list, final int index) {
    // The category update is deferred by 100 ms on the list view's queue rather than run inside
    // the callback.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateCategoryOnItemRemoved(index);
      }
    }, 100);
  }

  @Override
  public void listItemChanged(List list, int index) {}

  @Override
  public void listItemsAdded(List list, int startIndex, int endIndex) {}

  @Override
  public void beforeListItemsRemoved(List list, int startIndex, int endIndex) {}

  @Override
  public void listItemsRemoved(List list, final int startIndex, final int endIndex) {
    // Same 100 ms deferral as above, applied to the whole removed range.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateCategoryOnItemsRemoved(startIndex, endIndex);
      }
    }, 100);
  }
}
